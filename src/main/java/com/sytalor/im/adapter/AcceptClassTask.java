package com.sytalor.im.adapter;

import android.text.TextUtils;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

/**
 * Approves an application: acceptJoin gets true. An SdkException's message becomes the error, and
 * the MessageDao call runs only with no error and a non-empty result.
 */
class AcceptClassTask extends BaseTask {
    final AcceptClickListener request;

    AcceptClassTask(AcceptClickListener request) {
        this.request = request;
    }

    @Override
    public void execute() {
        String message = null;
        String result = null;
        try {
        	result = ClassStateApi.acceptJoin(this.request.classId, this.request.userId, true);
        } catch (SdkException e) {
            message = e.getMessage();
        }
        if (TextUtils.isEmpty(message)
        		&& !TextUtils.isEmpty(result)) {
            MessageDao.deleteRecord(
                    String.valueOf(this.request.notice.getId()));
        }
        this.request.adapter.activity.runOnUiThread(new AcceptResultRunnable(this,
                message,
                result));
    }
}
