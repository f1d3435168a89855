package com.sytalor.im.ui;

import android.content.Intent;

import com.sytalor.im.util.ActivityNavigator;

/**
 * 重命名结果处理
 */
class RenameResultRunnable implements Runnable {
    final RenameTask parent;
    final boolean success;

    RenameResultRunnable(RenameTask parent, boolean success) {
        this.parent = parent;
        this.success = success;
    }

    @Override
    public void run() {
        // On success the local room, its label and the activity result (RESULT_OK with the updated
        // room) all take the new name.
        if (this.success) {
            this.parent.parent.activity.chatRoom.setRoomName(this.parent.newName);
            this.parent.parent.activity.chatRoomNameView.setText(this.parent.newName);
            Intent intent = new Intent();
            intent.putExtra("room", this.parent.parent.activity.chatRoom);
            this.parent.parent.activity.setResult(-1, intent);
            return;
        }
        ActivityNavigator.showToast("修改失败，请重试");
    }
}
