/*
 * When a chat room is loaded, the click opens the invite-user screen for it; when there is none,
 * it opens the screen for creating a chat room.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

/**
 * 聊天室信息点击监听器
 */
class RoomInfoClickListener implements View.OnClickListener {
    final UserChatSettingActivity activity;

    RoomInfoClickListener(UserChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.chatRoom != null) {
            ActivityNavigator.openInviteUser(this.activity, this.activity.chatRoom);
            return;
        }
        ActivityNavigator.openCreateChatRoom(this.activity);
    }
}
