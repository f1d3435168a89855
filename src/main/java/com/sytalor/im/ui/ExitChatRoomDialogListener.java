/*
 * Dialog button handler that ignores which button was pressed. It opens the chat for the room with
 * the activity's shareItem, then finishes PersonalChatRoomActivity.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.util.ActivityNavigator;

class ExitChatRoomDialogListener implements DialogInterface.OnClickListener {
    private final PersonalChatRoomActivity activity;
    private final ChatRoom room;

    ExitChatRoomDialogListener(PersonalChatRoomActivity activity, ChatRoom room) {
        this.activity = activity;
        this.room = room;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityNavigator.openChatWithRoomShare(activity, room, activity.shareItem);
        activity.finish();
    }
}
