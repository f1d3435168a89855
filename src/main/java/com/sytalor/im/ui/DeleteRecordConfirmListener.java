/*
 * Confirm button of the delete-records dialog. It starts DeleteRecordTask, which reads roomId and
 * userId from this listener to remove the stored messages and notices.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * 删除记录确认监听器
 */
class DeleteRecordConfirmListener implements DialogInterface.OnClickListener {
    final UserChatSettingActivity activity;
    final String roomId;
    final String userId;

    DeleteRecordConfirmListener(UserChatSettingActivity activity, String roomId, String userId) {
        this.activity = activity;
        this.roomId = roomId;
        this.userId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The deletion itself runs in DeleteRecordTask; the button only starts that task.
        new DeleteRecordTask(this).start();
    }
}
