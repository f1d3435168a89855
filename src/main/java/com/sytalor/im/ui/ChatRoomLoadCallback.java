/*
 * Takes the room and member list loaded by ChatRoomMembersLoader. It stores the room on the
 * settings activity, appends the members to its user list and redraws the list.
 */
package com.sytalor.im.ui;

import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.User;
import com.sytalor.im.task.ChatRoomMembersLoader;

import java.util.ArrayList;

/**
 * 聊天室加载回调
 */
class ChatRoomLoadCallback implements ChatRoomMembersLoader.MembersListener {
    final UserChatSettingActivity activity;

    ChatRoomLoadCallback(UserChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMembersLoaded(ChatRoom chatRoom, ArrayList<User> members) {
        this.activity.chatRoom = chatRoom;
        // addAll appends without clearing the list, so loading the same room again adds its
        // members a second time.
        this.activity.users.addAll(members);
        this.activity.refreshUserList();
    }
}
