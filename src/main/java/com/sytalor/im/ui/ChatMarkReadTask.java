package com.sytalor.im.ui;

import com.sytalor.im.db.MessageDao;
import com.sytalor.im.sdk.base.BaseTask;

class ChatMarkReadTask extends BaseTask {
    final ChatPageActivity activity;
    ChatMarkReadTask(ChatPageActivity a) {
        activity = a;
    }
    @Override
    public void execute() {
        // Marks the chat identified by activity.chatId as read.
        MessageDao.updateReadStatus(activity.chatId, 0);
    }
}
