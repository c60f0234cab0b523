package com.bradevex.base.utils.permission;

import android.hardware.Camera;

public class PermissionHelper {

    /**
     * Some systems grant CAMERA and still refuse the device: try to open it and let it go.
     */
    public static boolean isCameraEnable() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
