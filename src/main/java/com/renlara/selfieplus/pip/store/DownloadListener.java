/*
 * Receives a pack download's progress percentages and, once it ends, the pack item.
 */
package com.renlara.selfieplus.pip.store;

public interface DownloadListener {
    public void onPackReady(PackItem packItem);
    public void onProgressChanged(int progress);
}
