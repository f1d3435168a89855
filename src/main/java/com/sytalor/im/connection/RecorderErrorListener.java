package com.sytalor.im.connection;

import android.media.MediaRecorder;

/**
 * Discards the recording when the recorder reports an error.
 */
class RecorderErrorListener implements MediaRecorder.OnErrorListener {
    final FocusVideoRecorder videoRecorder;

    RecorderErrorListener(FocusVideoRecorder recorder) {
        videoRecorder = recorder;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Any recorder error stops recording and deletes the output file via cancel().
        videoRecorder.cancel();
    }


}
