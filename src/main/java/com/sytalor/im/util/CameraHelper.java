/*
 * Checks the camera setup on API 9 and up; below that level, both methods return false without
 * calling the camera API.
 */
package com.sytalor.im.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

public class CameraHelper {

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public boolean isFrontCamera(int cameraId) {
        // Compares the id itself with CAMERA_FACING_FRONT, so this is true only for id 1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    // Camera.getNumberOfCameras() is available since API level 9
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean hasFrontAndBackCamera() {
        // Only exactly two cameras count; a device with one or three cameras returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && 2 == Camera.getNumberOfCameras();
    }
}
