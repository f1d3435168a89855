/*
 * Background task that fetches the invitation messages from the server. It hands the list to the
 * activity's handler as message 1.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.model.InvitedMsg;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.image3.NetworkUtil;

import java.util.ArrayList;

/**
 * 加载邀请消息
 *
 */
class LoadInvitedMsgsTask extends BaseTask {
    final RegisterFinishWizardActivity activity;

    LoadInvitedMsgsTask(RegisterFinishWizardActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void execute() {
        // With no network, no message is sent at all, so the handler never hears of this run.
        if (NetworkUtil.isNetworkAvailable()) {
            ArrayList<InvitedMsg> list = ClassApi.listInvitedMessages();
            Message msg = activity.handler.obtainMessage(1);
            msg.obj = list;
            msg.sendToTarget();
        }
    }
}
