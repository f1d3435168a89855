package com.sytalor.im.task;

import org.json.JSONObject;

import com.d.a.b.o;
import com.d.a.c.n;

/**
 * Passes the transfer outcome to the task's listener; with no listener the outcome is dropped.
 */
class UploadCallbackAdapter implements n {
    final UploadTask task;


    UploadCallbackAdapter(UploadTask task) {
        this.task = task;
    }

    @Override
    public void a(String key, o response, JSONObject jsonObject) {
        if (task.listener != null) {
            if (response.c()) {
                task.listener.onSuccess(jsonObject);
            } else {
                // The response's string form becomes the error message.
                task.listener.onError(new Exception(response.toString()));
            }
        }
    }
}
