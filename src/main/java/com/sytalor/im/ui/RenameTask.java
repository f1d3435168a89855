package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 重命名任务
 */
class RenameTask extends BaseTask {
    final RoomNameEditListener parent;
    final String newName;

    RenameTask(RoomNameEditListener parent, String newName) {
        this.parent = parent;
        this.newName = newName;
    }

    @Override
    public void execute() {
        // Needs a loaded chatRoom, which supplies the class and room ids; the boolean result is
        // passed to the UI thread.
        boolean success = ClassApi.renameChatRoom(this.newName, this.parent.activity.chatRoom.getClassId(), this.parent.activity.chatRoom.getRoomId());
        this.parent.activity.runOnUiThread(new RenameResultRunnable(this, success));
    }
}
