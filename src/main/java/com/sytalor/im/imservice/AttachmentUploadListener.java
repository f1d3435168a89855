package com.sytalor.im.imservice;

import com.sytalor.im.base.App;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.task.ResultListener;

import org.json.JSONObject;

class AttachmentUploadListener implements ResultListener {

    final AttachmentItem item;
    final UploadClassStateService service;

    AttachmentUploadListener(UploadClassStateService service, AttachmentItem item) {
        this.service = service;
        this.item = item;
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        service.progress += 80 / service.attachmentCount;
        item.isUploadSuccess = true;
        service.attachmentLatch.countDown();
        service.fileLatch.countDown();
    }

    @Override
    public void onError(Exception exception) {
        item.increaseRetryTime();
        // 重试
        if (NetworkUtil.isNetworkAvailable() && item.isAllowRetry() && !item.isForceStop()) {
            service.sendUploadMessage(service.handler, item.filePath, item.fileKey, item.msg_type);
        } else {
            // 失败
            service.attachmentLatch.countDown();
            service.fileLatch.countDown();
        }
    }

    @Override
    public void onProgress(String fileKey, double percent) {
        int currProgress = service.progress + (int) (80 / service.attachmentCount * percent);
        App.logDebug("" + currProgress);
        service.showNotification("动态发布中", "上传附件", currProgress);
    }

}
