package com.sytalor.im.ui;

import com.sytalor.im.connection.ContactsManager;
import com.sytalor.im.connection.MessageManager;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 载入系统通知
 * 
 */
class LoadSystemNoticesTask extends BaseTask {
    final SystemNoticeActivity activity;

    LoadSystemNoticesTask(SystemNoticeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        // Marks messages read, then loads broadUser. Handler message 0 is sent only after both
        // have run.
        MessageManager.markRead(activity.broadId, 0);
        activity.broadUser = ContactsManager.loadBroadUser(activity.broadId);
        activity.handler.sendEmptyMessage(0);
    }
}
