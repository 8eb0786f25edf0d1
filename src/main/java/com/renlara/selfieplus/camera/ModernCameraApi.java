/*
 * Forwards each CameraProvider.CameraApi call to the static android.hardware.Camera methods that
 * take a camera id, which need Gingerbread or later; CameraProvider builds it only on such
 * devices.
 */
package com.renlara.selfieplus.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ModernCameraApi implements CameraProvider.CameraApi {

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    @Override
    public void getCameraInfo(int cameraId, CameraProvider.CameraInfo cameraInfo) {
        // Only facing and orientation are copied from the platform info into the provider's own
        // CameraInfo.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

}
