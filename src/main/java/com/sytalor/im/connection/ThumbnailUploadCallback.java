/*
 * Receives the thumbnail upload's result, progress and errors for
 * CameraVideoRecorder.getLocalPath. All three handlers are empty, so outcomes are ignored.
 */
package com.sytalor.im.connection;

import com.sytalor.im.task.ResultListener;

import org.json.JSONObject;

class ThumbnailUploadCallback implements ResultListener
{

    @Override
    public void onSuccess(JSONObject response)
    {
    }

    @Override
    public void onError(Exception exception)
    {
    }

    @Override
    public void onProgress(String id, double percent)
    {
    }

    final CameraVideoRecorder videoRecorder;

    ThumbnailUploadCallback(CameraVideoRecorder recorder)
    {
        videoRecorder = recorder;
    }
}
