package com.sytalor.im.imservice;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

class UploadCompleteListener implements UpCompletionHandler {

    final UploadClassStateService service;

    UploadCompleteListener(UploadClassStateService service) {
        this.service = service;
    }

    @Override
    public void complete(String url, ResponseInfo response, JSONObject data) {
        if (service.uploadTask != null) {
            if (response.isOK()) {
                service.uploadTask.onSuccess(data);
            } else {
                Exception ex = new Exception(response.toString());
                service.uploadTask.onError(ex);
            }
        }
    }

}
