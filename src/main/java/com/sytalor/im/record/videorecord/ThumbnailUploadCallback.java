/*
 * Listener for the thumbnail upload; success, error and progress reports are all accepted and
 * ignored, so the upload's outcome never reaches the recorder.
 */
package com.sytalor.im.record.videorecord;

import com.sytalor.im.task.ResultListener;

import org.json.JSONObject;

class ThumbnailUploadCallback implements ResultListener {

    final VideoRecorder recorder;

    ThumbnailUploadCallback(VideoRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onSuccess(JSONObject obj) {
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onProgress(String key, double percent) {
    }

}
