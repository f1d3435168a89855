/*
 * Leaves member edit mode. When canModify is true it clears the flag and redraws the member list;
 * otherwise the click does nothing.
 */
package com.sytalor.im.ui;

import android.view.View;

/**
 * 退出成员编辑模式监听器
 */
class ExpandMembersListener implements View.OnClickListener {
    final UserChatSettingActivity activity;

    ExpandMembersListener(UserChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.canModify) {
            activity.canModify = false;
            activity.refreshUserList();
        }
    }
}
