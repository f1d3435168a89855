/*
 * Background task that asks ClassApi to unfollow activity.broadId. On success it sets broadUser's
 * attention flag to 0 and sends code 2; unlike FollowPlatformTask, it does not write the user
 * through ImDao. An SdkException goes out as code 3 with its message.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

class UnfollowPlatformTask extends BaseTask {
    private final PublicPlatformActivity activity;

    UnfollowPlatformTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        try {
            if (ClassApi.unfollowBroadUser(activity.broadId)) {
                activity.broadUser.setIsAttention(0);
                activity.handler.obtainMessage(2).sendToTarget();
            }
        } catch (SdkException e) {
            Message message = activity.handler.obtainMessage(3);
            message.obj = e.getMessage();
            message.sendToTarget();
        }
    }
}
