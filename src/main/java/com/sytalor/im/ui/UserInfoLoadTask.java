package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 用户信息加载任务
 */
class UserInfoLoadTask extends BaseTask {
    final UserInfoActivity activity;
    final String userId;
    final String roomId;

    UserInfoLoadTask(UserInfoActivity activity, String userId, String roomId) {
        this.activity = activity;
        this.userId = userId;
        this.roomId = roomId;
    }

    @Override
    public void execute() {
        this.activity.user = ImDao.getUser(this.userId, this.roomId);
        this.activity.currentClass = ImDao.getClassInfo(this.userId);
        // Message 1 is sent after both fields are set, so the handler sees user and currentClass
        // together.
        this.activity.handler.sendEmptyMessage(1);
    }
}
