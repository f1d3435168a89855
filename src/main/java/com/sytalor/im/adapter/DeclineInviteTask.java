package com.sytalor.im.adapter;

import android.text.TextUtils;

import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

/**
 * Declines an application: acceptJoin gets false. An SdkException's message becomes the error, and
 * the MessageDao call runs only with no error and a non-empty result.
 */
class DeclineInviteTask extends BaseTask {
    final RejectClickListener request;

    DeclineInviteTask(RejectClickListener request) {
        this.request = request;
    }

    @Override
    public void execute() {
        String message = null;
        String result = null;
        try {
        	result = ClassStateApi.acceptJoin(this.request.classId, this.request.userId, false);
        } catch (SdkException e) {
            message = e.getMessage();
        }
        if (TextUtils.isEmpty(message)
        		&& !TextUtils.isEmpty(result)) {
            MessageDao.deleteRecord(String.valueOf(this.request.notice.getId()));
        }
        this.request.adapter.activity.runOnUiThread(new DeclineResultRunnable(this,
                message,
                result));
    }
}
