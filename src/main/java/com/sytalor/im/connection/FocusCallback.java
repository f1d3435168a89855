package com.sytalor.im.connection;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback
{
    final FocusVideoRecorder manager;

    FocusCallback(FocusVideoRecorder manager)
    {
        this.manager = manager;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        // Overwrites the previous result, so the flag only reflects the most recent autofocus
        // pass.
        manager.focusLocked = success;
    }
}
