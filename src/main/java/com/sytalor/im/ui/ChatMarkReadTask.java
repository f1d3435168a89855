package com.sytalor.im.ui;

import com.sytalor.im.connection.MessageManager;
import com.sytalor.im.sdk.base.BaseTask;

class ChatMarkReadTask extends BaseTask {
    final ChatPageActivity activity;
    ChatMarkReadTask(ChatPageActivity a) {
        activity = a;
    }
    @Override
    public void run() {
        // Marks the chat identified by activity.chatId as read.
        MessageManager.markRead(activity.chatId, 0);
    }
}
