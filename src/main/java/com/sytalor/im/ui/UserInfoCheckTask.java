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
        // MSG_DELETE_SUCCESS reports a successful removal and MSG_DELETE_FAILED a failed one;
        // currentClass and user must already be loaded.
        if (ClassApi.removeParent(this.activity.currentClass.getClassId(), this.activity.user.getUserId())) {
            this.activity.handler.sendEmptyMessage(UserInfoActivity.MSG_DELETE_SUCCESS);
            return;
        }
        this.activity.handler.sendEmptyMessage(UserInfoActivity.MSG_DELETE_FAILED);
    }
}
