/*
 * MediaRecorder info listener that stops the owning recorder once the configured maximum duration
 * is reached; every other info code is ignored.
 */
package com.sytalor.im.record.videorecord;

import android.media.MediaRecorder;
import android.util.Log;

class MaxDurationListener implements MediaRecorder.OnInfoListener {

    final VideoRecorder recorder;

    MaxDurationListener(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // 录到最大时间，停止录制
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.w("VIDEO_REC", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
            // Skips stopping when stopRecord has already released and cleared the MediaRecorder.
            if (recorder.recorder != null) {
                recorder.stopRecord();
            }
        }
    }

}
