/*
 * Contract to read a filter's intensity, brightness, contrast and saturation, set its intensity,
 * and get a preview bitmap.
 */
package com.renlara.selfieplus;

import android.graphics.Bitmap;

public interface FilterParams {
    public float getIntensity();
    public void setIntensity(float intensity);
    public float getBrightness();
    public float getContrast();
    public float getSaturation();
    public Bitmap getPreviewBitmap();
}
