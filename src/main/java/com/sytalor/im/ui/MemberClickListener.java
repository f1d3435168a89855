/*
 * Handles a tap on a chat room member. In edit mode it removes the member from the room through
 * RemoveUserTask and refuses the current user with a dialog. Outside edit mode it opens that
 * member's info page, unless the member is the current user.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.RemoveUserTask;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 成员点击监听器
 */
class MemberClickListener implements View.OnClickListener {
    final UserChatSettingActivity activity;
    final User user;

    MemberClickListener(UserChatSettingActivity activity, User user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.canModify) {
            String userId = this.user.getUserId();
            // Removing yourself is blocked before any task starts.
            if (this.activity.currentUserId.equals(userId)) {
                TaskExecutor.createDialogBuilder(this.activity).setMessage("不能删除自己").setPositiveButton("确定", null).show();
                return;
            }
            // Without a loaded room there are no class or room ids, so the tap is ignored.
            if (this.activity.chatRoom != null) {
                TaskExecutor.execute(new RemoveUserTask(this.activity), this.activity.chatRoom.getClassId(), this.activity.chatRoom.getRoomId(), this.user.getUserId());
            }
            return;
        }
        // Tapping your own entry outside edit mode does nothing.
        if (!this.activity.currentUserId.equals(this.user.getUserId())) {
            ActivityNavigator.openUserInfoForResult(this.activity, this.user);
        }
    }
}
