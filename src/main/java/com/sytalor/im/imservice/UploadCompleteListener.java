package com.sytalor.im.imservice;

import com.d.a.b.o;
import com.d.a.c.n;

import org.json.JSONObject;

class UploadCompleteListener implements n {

    final UploadClassStateService service;

    UploadCompleteListener(UploadClassStateService service) {
        this.service = service;
    }

    @Override
    public void a(String url, o response, JSONObject data) {
        if (service.uploadTask != null) {
            if (response.c()) {
                service.uploadTask.onSuccess(data);
            } else {
                Exception ex = new Exception(response.toString());
                service.uploadTask.onError(ex);
            }
        }
    }

}
