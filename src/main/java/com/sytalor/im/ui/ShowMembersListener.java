/*
 * Enters member edit mode by setting canModify and redrawing the list, so member taps remove users
 * instead of opening their info.
 */
package com.sytalor.im.ui;

import android.view.View;

/**
 * 进入成员编辑模式监听器
 */
class ShowMembersListener implements View.OnClickListener {
    final UserChatSettingActivity activity;

    ShowMembersListener(UserChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.canModify = true;
        activity.refreshUserList();
    }
}
