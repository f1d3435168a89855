/*
 * Stops a CameraVideoRecorder when MediaRecorder reports that the 10-second limit set in start is
 * reached. The null check skips the event if stop has already released the recorder.
 */
package com.sytalor.im.connection;

import android.media.MediaRecorder;
import android.util.Log;

class VideoMaxDurationListener implements MediaRecorder.OnInfoListener {
    final CameraVideoRecorder videoRecorder;

    VideoMaxDurationListener(CameraVideoRecorder recorder) {
        videoRecorder = recorder;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
        	Log.w("CHATAPP", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED"); 
        	if(videoRecorder.mediaRecorder != null) {
        		videoRecorder.stop();
        	}
        }
    }


}
