package com.sytalor.im.ui;

import com.sytalor.im.connection.ContactsManager;
import com.sytalor.im.connection.MessageManager;
import com.sytalor.im.connection.NoticeManager;
import com.sytalor.im.sdk.base.BaseTask;

class ResetPlatformDataTask extends BaseTask {
    private final PublicPlatformActivity activity;

    ResetPlatformDataTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // Message 4 is sent only after all three calls have returned.
        ContactsManager.countRecords(activity.broadId);
        MessageManager.hasMessage(activity.broadId);
        NoticeManager.getNoticeCount(activity.broadId);
        activity.handler.sendEmptyMessage(4);
    }
}
