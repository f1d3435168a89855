/*
 * Deletes the messages between the room and the user and the notices sent from the room, then
 * posts a success toast to the activity's UI thread.
 */
package com.sytalor.im.ui;

import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 删除记录任务
 */
class DeleteRecordTask extends BaseTask {
    final DeleteRecordConfirmListener parent;

    DeleteRecordTask(DeleteRecordConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void execute() {
        MessageDao.deleteBetween(this.parent.roomId, this.parent.userId);
        NoticeDao.deleteByFrom(this.parent.roomId);
        // The toast is posted whatever the deletes did, because neither delete returns a result
        // that is checked here.
        this.parent.activity.runOnUiThread(new DeleteSuccessToast(this));
    }
}
