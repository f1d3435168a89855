package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * 从班级移除家长任务
 */
class UserInfoCheckTask extends BaseTask {
    final UserInfoActivity activity;

    UserInfoCheckTask(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        // Message 2 reports a successful removal and 3 a failed one; currentClass and user must
        // already be loaded.
        if (ClassApi.removeParent(this.activity.currentClass.getClassId(), this.activity.user.getUserId())) {
            this.activity.handler.sendEmptyMessage(2);
            return;
        }
        this.activity.handler.sendEmptyMessage(3);
    }
}
