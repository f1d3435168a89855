package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Loads the chat room and class info for the given ids into the activity's fields, then sends
 * MSG_INIT_INFO to its handler.
 */
class GroupInfoLoadTask extends BaseTask {
    final ClassGroupInfoActivity activity;
    final String classId;
    final String roomId;

    GroupInfoLoadTask(ClassGroupInfoActivity activity, String classId, String roomId) {
        this.activity = activity;
        this.classId = classId;
        this.roomId = roomId;
    }

    @Override
    public void execute() {
        activity.chatRoom = ImDao.getChatRoom(classId, roomId);
        activity.imClass = ImDao.getClassInfo(classId);
        // The message is sent after both fields are assigned, so the handler reads the loaded
        // chatRoom and imClass.
        activity.handler.sendEmptyMessage(ClassGroupInfoActivity.MSG_INIT_INFO);
    }
}
