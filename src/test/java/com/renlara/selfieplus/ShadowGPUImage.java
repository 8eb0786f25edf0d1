/*
 * Stands in for GPUImage on a host without EGL. setImage keeps the bitmap, and
 * getBitmapWithFilterApplied returns that same object untouched. setFilter stores its argument in
 * a static field, so a test can check which filter the code under test chose. declareGles2 must
 * run before any GPUImage is built.
 */
package com.renlara.selfieplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GPU is the host's, and this host has no EGL: this test-side shadow stands in for
 * GPUImage's filtered read-back by handing back the image it was given, and records the filter.
 * Filter pixels are not checked here.
 */
@Implements(GPUImage.class)
public class ShadowGPUImage {

    /**
     * Static, so it survives from one filtered read to the next; it holds whatever setFilter last
     * received, from any instance.
     */
    public static GPUImageFilter lastFilter;
    private Bitmap image;

    /** Declares the device's GLES 2, which GPUImage's constructor asks for. */
    public static void declareGles2() {
        ConfigurationInfo info = new ConfigurationInfo();
        // The major GLES version sits in the upper 16 bits and the minor in the lower, so 0x20000
        // reads as 2.0.
        info.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        lastFilter = filter;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        // Returns the same object given to setImage, or null if no image was set, so tests can
        // assert identity with assertSame.
        return image;
    }
}
