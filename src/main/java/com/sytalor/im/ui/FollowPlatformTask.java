/*
 * Background task that asks ClassApi to follow activity.broadId. When the call returns true, it
 * sets broadUser's attention flag to 1, saves the user through ImDao and sends it to the handler
 * as code 0, the same code LoadPlatformInfoTask uses. A false result sends nothing. An
 * SdkException is sent as code 3 with its message.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

class FollowPlatformTask extends BaseTask {
    private final PublicPlatformActivity activity;

    FollowPlatformTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        try {
            if (ClassApi.followBroadUser(activity.broadId)) {
                activity.broadUser.setIsAttention(1);
                ImDao.updateBroadUser(activity.broadUser);
                Message message = activity.handler.obtainMessage(0);
                message.obj = activity.broadUser;
                message.sendToTarget();
            }
        } catch (SdkException e) {
            Message message = activity.handler.obtainMessage(3);
            message.obj = e.getMessage();
            message.sendToTarget();
        }
    }
}
