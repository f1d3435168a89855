/*
 * Background task that reads the broadUser for activity.broadId from the local ImDao store, keeps
 * it on the activity, and sends it to the handler as code 0.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

class LoadPlatformInfoTask extends BaseTask {
    private final PublicPlatformActivity activity;

    LoadPlatformInfoTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        activity.broadUser = ImDao.getBroadUser(activity.broadId);
        Message message = activity.handler.obtainMessage(0);
        message.obj = activity.broadUser;
        message.sendToTarget();
    }
}
