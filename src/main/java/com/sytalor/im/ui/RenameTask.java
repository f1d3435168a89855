/*
 * Asks ClassApi to rename the current chat room using its class and room ids, then hands the
 * boolean outcome to RenameResultRunnable on the UI thread.
 */
package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 重命名任务
 */
class RenameTask extends BaseTask {
    final RoomNameEditListener listener;
    final String newName;

    RenameTask(RoomNameEditListener listener, String newName) {
        this.listener = listener;
        this.newName = newName;
    }

    @Override
    public void execute() {
        boolean success = ClassApi.renameChatRoom(this.newName, this.listener.activity.chatRoom.getClassId(), this.listener.activity.chatRoom.getRoomId());
        // Views are changed only in the runnable, which runOnUiThread runs on the UI thread.
        this.listener.activity.runOnUiThread(new RenameResultRunnable(this, success));
    }
}
