/*
 * Background task started by RejectClickListener for type 0 rows. refuseInvite and the record
 * deletion share one try block, so the stored notice is deleted only after refuseInvite returns.
 * On success, RejectResultRunnable is posted to the UI thread of the adapter's activity to update
 * the list.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

/**
 * Refuses an invitation. An SdkException skips the MessageDao call and the result runnable.
 */
class RejectClassTask extends BaseTask {
    final RejectClickListener request;

    RejectClassTask(RejectClickListener request) {
        this.request = request;
    }

    @Override
    public void execute() {
        try {
            ClassApi.refuseInvite(this.request.classId);
            MessageDao.deleteRecord(
                    String.valueOf(this.request.notice.getId()));
        } catch (SdkException e) {
            e.printStackTrace();
            return;
        }
        this.request.adapter.activity.runOnUiThread(new RejectResultRunnable(this));
    }
}
