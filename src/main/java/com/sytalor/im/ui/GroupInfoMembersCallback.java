package com.sytalor.im.ui;

import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.User;
import com.sytalor.im.task.ChatRoomMembersLoader;

import java.util.ArrayList;

/**
 * Callback for a chat room member load that stores the returned room and appends the users before
 * redrawing the member list.
 */
class GroupInfoMembersCallback implements ChatRoomMembersLoader.MembersListener {
    final ClassGroupInfoActivity activity;

    GroupInfoMembersCallback(ClassGroupInfoActivity context) {
        activity = context;
    }

    @Override
    public void onMembersLoaded(ChatRoom chatRoom, ArrayList<User> users) {
        activity.chatRoom = chatRoom;
        // addAll appends to members; nothing here clears the list first, so earlier entries stay.
        activity.members.addAll(users);
        activity.refreshMemberList();
    }
}
