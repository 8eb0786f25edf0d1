/*
 * Picks one CameraApi implementation when it is built, based on the running SDK level, and
 * forwards camera count, open and info calls to it, so callers never make the version check
 * themselves. From Gingerbread on it uses ModernCameraApi; before that it uses LegacyCameraApi,
 * which reports at most one back camera. getPreviewOrientation combines the chosen
 * implementation's facing and sensor orientation with the display rotation to give the degrees a
 * preview must turn.
 */
package com.renlara.selfieplus.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

/**
 * A small wrapper that can get multiple Camera API implementations.
 */
public class CameraProvider {

    private final CameraApi cameraApi;

    public CameraProvider(Context context) {
        // The choice is made once; cameraApi is final, so every later call goes to the same
        // implementation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            cameraApi = new ModernCameraApi();
        } else {
            cameraApi = new LegacyCameraApi(context);
        }
    }

    public int getNumberOfCameras() {
        return cameraApi.getNumberOfCameras();
    }

    public Camera openCamera(int cameraId) {
        return cameraApi.openCamera(cameraId);
    }

    public void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
        cameraApi.getCameraInfo(cameraId, cameraInfo);
    }

    /** Computes the current camera orientation relative to the current display rotation. */
    public int getPreviewOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        // Each Surface rotation constant maps to its degrees; a value matching no case leaves
        // degrees at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        CameraInfo info = new CameraInfo();
        getCameraInfo(cameraId, info);
        int result;
        // A front camera adds the display rotation and a back camera subtracts it; the +360 keeps
        // the left operand non-negative before the modulo. Example: back camera at 90 with the
        // display at 270 gives (90 - 270 + 360) % 360 = 180; front camera at 270 with the display
        // at 90 gives (270 + 90) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public interface CameraApi {
        int getNumberOfCameras();
        Camera openCamera(int cameraId);
        void getCameraInfo(int cameraId, CameraInfo cameraInfo);
    }

    /** A fake stand-in for android.hardware.Camera.CameraInfo for those API versions that don't have it. */
    public static class CameraInfo {
        public int facing;
        public int orientation;
    }
}
