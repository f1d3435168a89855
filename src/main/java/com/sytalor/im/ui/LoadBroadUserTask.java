/*
 * Background task that fetches the broadUser for activity.broadId from ClassApi and sends the
 * result to the handler as code 1, without storing it on the activity as LoadPlatformInfoTask
 * does.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.sdk.base.BaseTask;

class LoadBroadUserTask extends BaseTask {
    private final PublicPlatformActivity activity;

    LoadBroadUserTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        BroadUser broadUser = ClassApi.fetchBroadUser(activity.broadId);
        Message message = activity.handler.obtainMessage(1);
        message.obj = broadUser;
        message.sendToTarget();
    }
}
