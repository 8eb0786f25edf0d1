/*
 * Serves systems without the multi-camera API. It reports one camera when the camera feature is
 * present, opens the default camera whatever id it is given, and always describes that camera as
 * back-facing and mounted at 90 degrees.
 */
package com.renlara.selfieplus.pip.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class LegacyCameraBackend implements CameraCompat.CameraBackend {
    private final Context context;

    public LegacyCameraBackend(Context context) {
        this.context = context;
    }

    @Override
    public int getCameraCount() {
        return hasCameraFeature() ? 1 : 0;
    }

    @Override
    public Camera openCamera(int id) {
        return Camera.open();
    }

    @Override
    public void readCameraInfo(int id, CameraCompat.CameraProps out) {
        out.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        out.orientation = 90;
    }

    private boolean hasCameraFeature() {
        return this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
