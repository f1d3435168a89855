package com.sytalor.im.imservice;

import com.d.a.c.o;

class UploadProgressListener implements o {

    final UploadClassStateService service;
    double lastProgress = 0;

    UploadProgressListener(UploadClassStateService service) {
        this.service = service;
    }

    @Override
    public void a(String url, double percent) {
        if (service.uploadTask != null && percent >= lastProgress) {
            service.uploadTask.onProgress(url, percent);
            lastProgress = percent;
        }
    }

}
