package com.sytalor.im.ui;

import com.sytalor.im.connection.MessageManager;
import com.sytalor.im.connection.NoticeManager;
import com.sytalor.im.sdk.base.BaseTask;

class GroupDeleteTask extends BaseTask {
    final GroupDeleteConfirmListener owner;

    GroupDeleteTask(GroupDeleteConfirmListener listener) {
        owner = listener;
    }

    @Override
    public void execute() {
        MessageManager.countMessages(owner.classId, owner.roomId);
        NoticeManager.getNoticeCount(owner.classId);
        owner.activity.runOnUiThread(new GroupDeleteResultRunnable(this));
    }
}
