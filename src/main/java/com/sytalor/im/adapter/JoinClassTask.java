/*
 * Background task for accepting a type 0 notice. It fetches the class by id, and the notice's
 * stored record is deleted only when that class is non-null. An SdkException is printed and leaves
 * the class null. JoinResultRunnable is posted to the UI thread in every case.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

class JoinClassTask extends BaseTask {
    final AcceptClickListener request;

    JoinClassTask(AcceptClickListener request) {
        this.request = request;
    }

    @Override
    public void execute() {
        IMClass cls = null;
        try {
            cls = ClassApi.fetchClass(this.request.classId);
            if (cls != null) {
                MessageDao.deleteRecord(
                        String.valueOf(this.request.notice.getId()));
            }
        } catch (SdkException e) {
            e.printStackTrace();
        }
        this.request.adapter.activity.runOnUiThread(
                new JoinResultRunnable(this, cls));
    }
}
