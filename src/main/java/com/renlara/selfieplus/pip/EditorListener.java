package com.renlara.selfieplus.pip;

import com.renlara.selfieplus.pip.store.PackItem;

/**
 * Callbacks as frames and packs load, when a frame is selected, on closing and on refreshing.
 */
public interface EditorListener {

    void onFrameSelected(Frame frame);

    void onFrameLoaded(Frame frame, String category);

    void onPackLoaded(PackItem item);

    void onClose();

    void onRefresh();

}
