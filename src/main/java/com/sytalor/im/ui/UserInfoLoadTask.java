package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 用户信息加载任务
 */
class UserInfoLoadTask extends BaseTask {
    final UserInfoActivity activity;
    final String classId;
    final String userId;

    UserInfoLoadTask(UserInfoActivity activity, String classId, String userId) {
        this.activity = activity;
        this.classId = classId;
        this.userId = userId;
    }

    @Override
    public void execute() {
        this.activity.user = ImDao.getUser(this.classId, this.userId);
        this.activity.currentClass = ImDao.getClassInfo(this.classId);
        // MSG_LOAD_USER is sent after both fields are set, so the handler sees user and
        // currentClass together.
        this.activity.handler.sendEmptyMessage(UserInfoActivity.MSG_LOAD_USER);
    }
}
