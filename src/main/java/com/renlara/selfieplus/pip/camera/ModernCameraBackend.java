/*
 * Passes each call straight to the multi-camera Camera API: the camera count, opening by id, and
 * copying facing and orientation from Camera.CameraInfo into CameraProps. Valid ids run from 0 up
 * to the count minus one.
 */
package com.renlara.selfieplus.pip.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class ModernCameraBackend implements CameraCompat.CameraBackend {

    @Override 
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override 
    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    @Override 
    public void readCameraInfo(int id, CameraCompat.CameraProps out) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        out.facing = info.facing;
        out.orientation = info.orientation;
    }
}
