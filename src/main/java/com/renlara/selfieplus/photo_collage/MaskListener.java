package com.renlara.selfieplus.photo_collage;

import java.util.ArrayList;

/**
 * Listener class used for connecting Async Task and recyclers
 * Responsible for Delivering items/masks to UI
 */
public interface MaskListener{
    /**
     * Receives every mask of one layout, in file order.
     */
    void onMasksLoaded(ArrayList<CollageMask> masks);
    void onItemLoaded(AssetItem item,String folder);
}
