package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

class GroupInfoLoadTask extends BaseTask {
    final ClassGroupInfoActivity activity;
    final String classId;
    final String roomId;

    GroupInfoLoadTask(ClassGroupInfoActivity context, String classId2, String roomId2) {
        activity = context;
        classId = classId2;
        roomId = roomId2;
    }

    @Override
    public void execute() {
        activity.chatRoom = ImDao.getChatRoom(classId, roomId);
        activity.imClass = ImDao.getClassInfo(classId);
        activity.handler.sendEmptyMessage(1);
    }
}
