/*
 * Background task that marks every stored message of the activity's current chat as read, by
 * writing the read status for that chat id through the message DAO.
 */
package com.sytalor.im.ui;

import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.base.BaseTask;

class ChatMarkReadTask extends BaseTask {
    final ChatPageActivity activity;
    ChatMarkReadTask(ChatPageActivity activity) {
        this.activity = activity;
    }
    @Override
    public void execute() {
        MessageDao.updateReadStatus(activity.chatId, IMMessage.STATUS_READ);
    }
}
