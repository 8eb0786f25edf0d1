package com.renlara.selfieplus.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class LegacyCameraApi implements CameraProvider.CameraApi {

    private final Context context;

    public LegacyCameraApi(Context context) {
        this.context = context;
    }

    /** Assumed to be CAMERA_FACING_BACK (the usual). */
    @Override
    public int getNumberOfCameras() {
        // Reports at most one camera, so the cameraId passed to the other methods is never used.
        return hasCameraFeature() ? 1 : 0;
    }

    /** Open the only camera available. */
    @SuppressWarnings("deprecation")
    @Override
    public Camera openCamera(int cameraId) {
        // The no-argument open returns the first back-facing camera, whatever id was asked for.
        return Camera.open();
    }

    /** Assume a standard landscape camera mounted on a portrait phone. */
    @Override
    public void getCameraInfo(int cameraId, CameraProvider.CameraInfo cameraInfo) {
        // Back-facing, so getPreviewOrientation takes the subtracting branch.
        cameraInfo.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        cameraInfo.orientation = 90;
    }

    private boolean hasCameraFeature() {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

}
