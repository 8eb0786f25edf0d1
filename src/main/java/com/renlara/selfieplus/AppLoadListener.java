/*
 * Callback that receives each loaded AppInfo; MoreActivity implements it to add entries to its
 * list.
 */
package com.renlara.selfieplus;

public interface AppLoadListener {

    public void onAppLoaded(AppInfo appInfo);

}
