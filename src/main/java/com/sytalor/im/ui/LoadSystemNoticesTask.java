/*
 * Background task for the system notice screen. It updates the read status for broadId in the
 * local messages, then loads the broadcast user. It signals the handler with message 0.
 */
package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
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
    public void execute() {
        MessageDao.updateReadStatus(activity.broadId, 0);
        activity.broadUser = ImDao.getBroadUser(activity.broadId);
        // Message 0 follows both database steps, so the handler can read broadUser once it
        // arrives.
        activity.handler.sendEmptyMessage(0);
    }
}
