/*
 * Listens for MediaRecorder info events and calls AudioRecorder.stop when the duration limit set
 * in prepareRecorder is reached.
 */
package com.sytalor.im.connection;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Stops the audio recording once the maximum duration is reached.
 */
class MaxDurationListener implements MediaRecorder.OnInfoListener {
    final AudioRecorder audioRecorder;

    MaxDurationListener(AudioRecorder recorder) {
        audioRecorder = recorder;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The null check skips the event if stop has already released the recorder.
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                && audioRecorder.recorder != null) {
            Log.w("CHATAPP", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
            audioRecorder.stop();
        }
    }

}
