package com.renlara.selfieplus.pip;

import com.renlara.selfieplus.pip.store.PackItem;

/**
 * Callbacks from the editor for selecting frames and packs, renaming, closing and refreshing.
 */
public interface EditorListener {

    void onFrameSelected(Frame frame);

    void onFrameRenamed(Frame frame, String newName);

    void onPackSelected(PackItem item);

    void onClose();

    void onRefresh();

}
