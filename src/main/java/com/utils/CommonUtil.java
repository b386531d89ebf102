/*
 * Probes whether the device camera is free by trying to open it through the old Camera API.
 */
package com.utils;

import android.hardware.Camera;

public class CommonUtil {

    /**
     * Whether the camera can be opened: it is opened and released at once.
     */
    public static boolean isCameraCanUse() {
        Camera camera;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        // The camera is released at once so its real user can open it.
        camera.release();
        return true;
    }
}
