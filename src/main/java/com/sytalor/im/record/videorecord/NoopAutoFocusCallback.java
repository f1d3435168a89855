/*
 * Autofocus callback that ignores the result; CameraHelper.focusOnTouch passes it to
 * Camera.autoFocus.
 */
package com.sytalor.im.record.videorecord;

import android.hardware.Camera;

final class NoopAutoFocusCallback implements Camera.AutoFocusCallback {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // do nothing
    }
}
