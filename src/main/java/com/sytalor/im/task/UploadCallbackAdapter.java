/*
 * Forwards an upload's completion to the owning UploadTask's listener: a successful response
 * passes its JSON body to onSuccess, and any other response wraps its text in an Exception for
 * onError.
 */
package com.sytalor.im.task;

import org.json.JSONObject;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

class UploadCallbackAdapter implements UpCompletionHandler {
    final UploadTask task;


    UploadCallbackAdapter(UploadTask task) {
        this.task = task;
    }

    @Override
    public void complete(String key, ResponseInfo response, JSONObject jsonObject) {
        if (task.listener != null) {
            if (response.isOK()) {
                task.listener.onSuccess(jsonObject);
            } else {
                task.listener.onError(new Exception(response.toString()));
            }
        }
    }
}
