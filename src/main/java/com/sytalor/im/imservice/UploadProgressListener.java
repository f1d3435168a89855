package com.sytalor.im.imservice;

import com.qiniu.android.storage.UpProgressHandler;

class UploadProgressListener implements UpProgressHandler {

    final UploadClassStateService service;
    double lastProgress = 0;

    UploadProgressListener(UploadClassStateService service) {
        this.service = service;
    }

    @Override
    public void progress(String url, double percent) {
        if (service.uploadTask != null && percent >= lastProgress) {
            service.uploadTask.onProgress(url, percent);
            lastProgress = percent;
        }
    }

}
