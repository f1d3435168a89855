/*
 * Receives each camera autofocus result and overwrites the recorder's focusLocked field with
 * whether focus succeeded.
 */
package com.sytalor.im.connection;

import android.hardware.Camera;

class FocusCallback implements Camera.AutoFocusCallback
{
    final FocusVideoRecorder recorder;

    FocusCallback(FocusVideoRecorder recorder)
    {
        this.recorder = recorder;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        recorder.focusLocked = success;
    }
}
