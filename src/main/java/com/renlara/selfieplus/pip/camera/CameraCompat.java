/*
 * Chooses a camera backend by API level and forwards count, open and info calls to it.
 * getDisplayOrientation combines the display's rotation with the camera's facing and mounting
 * angle to give the degrees the preview must be turned.
 */
package com.renlara.selfieplus.pip.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

public class CameraCompat {
    private final CameraBackend backend;

    /**
     * Filled by readCameraInfo: facing holds a Camera.CameraInfo facing constant, and orientation
     * holds the mounting angle in degrees.
     */
    public static class CameraProps {
        public int facing;
        public int orientation;
    }

    public CameraCompat(Context context) {
        // Gingerbread and later have the multi-camera API. Older systems get the single-camera
        // backend.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.backend = new ModernCameraBackend();
        } else {
            this.backend = new LegacyCameraBackend(context);
        }
    }

    public int getCameraCount() {
        return this.backend.getCameraCount();
    }

    public Camera openCamera(int id) {
        return this.backend.openCamera(id);
    }

    public void readCameraInfo(int id, CameraProps out) {
        this.backend.readCameraInfo(id, out);
    }

    public int getDisplayOrientation(Activity activity, int cameraId) {
        int degrees = 0;
        // Rotations 90, 180 and 270 map to their degrees. Rotation 0 and any other value stay at 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraProps props = new CameraProps();
        readCameraInfo(cameraId, props);
        // Front-facing cameras are mirrored, so their rotation is added instead of subtracted.
        if (props.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 on a display rotated 90 gives (90 + 270) %
            // 360 = 0.
            return (degrees + props.orientation) % 360;
        }
        // Adding 360 keeps the result non-negative. Example: a back camera at 90 on a display
        // rotated 270 gives (90 - 270 + 360) % 360 = 180.
        return ((props.orientation - degrees) + 360) % 360;
    }

    public interface CameraBackend {
        int getCameraCount();

        Camera openCamera(int i);

        void readCameraInfo(int i, CameraProps cameraProps);
    }
}
