package com.sytalor.im.ui;

import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Deletes the stored messages between chatId and userId and the notices from chatId, then posts
 * GroupDeleteResultRunnable to the UI thread.
 */
class GroupDeleteTask extends BaseTask {
    final GroupDeleteConfirmListener owner;

    GroupDeleteTask(GroupDeleteConfirmListener listener) {
        owner = listener;
    }

    @Override
    public void execute() {
        MessageDao.deleteBetween(owner.chatId, owner.userId);
        NoticeDao.deleteByFrom(owner.chatId);
        // Posted only after both deletes return, so the result is reported after the data is gone.
        owner.activity.runOnUiThread(new GroupDeleteResultRunnable(this));
    }
}
