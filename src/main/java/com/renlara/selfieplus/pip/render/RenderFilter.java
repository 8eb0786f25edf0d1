/*
 * Adds nothing to GPUImageGaussianBlurFilter beyond fixing the blur size at construction.
 */
package com.renlara.selfieplus.pip.render;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

/**
 * The camera preview's filter: a blur, which shows as the background around the frames.
 */
public class RenderFilter extends GPUImageGaussianBlurFilter {

    public RenderFilter(float blurSize) {
        super(blurSize);
    }
}
