/*
 * Applies a chat room rename result on the UI thread. On success it stores the new name on the
 * room, shows it and returns the updated room as the OK result. On failure it shows a retry toast.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.sytalor.im.util.ActivityNavigator;

/**
 * 重命名结果处理
 */
class RenameResultRunnable implements Runnable {
    final RenameTask task;
    final boolean success;

    RenameResultRunnable(RenameTask task, boolean success) {
        this.task = task;
        this.success = success;
    }

    @Override
    public void run() {
        if (this.success) {
            // The room is updated before it goes into the result intent, so the caller receives
            // the new name under "room".
            this.task.listener.activity.chatRoom.setRoomName(this.task.newName);
            this.task.listener.activity.chatRoomNameView.setText(this.task.newName);
            Intent intent = new Intent();
            intent.putExtra("room", this.task.listener.activity.chatRoom);
            this.task.listener.activity.setResult(Activity.RESULT_OK, intent);
            return;
        }
        ActivityNavigator.showToast("修改失败，请重试");
    }
}
