/*
 * Runs when the share dialog from ContactsFragment.showShareDialog is confirmed: a ChatRoom target
 * opens that room's chat with the shared item, and a User target opens a direct chat with it.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;

import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.User;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;

final class ShareConfirmListener
        implements DialogInterface.OnClickListener {
    final Object item;
    final BaseActivity activity;
    final ShareItem shareItem;

    ShareConfirmListener(Object item, BaseActivity activity, ShareItem shareItem) {
        this.item = item;
        this.activity = activity;
        this.shareItem = shareItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (item instanceof ChatRoom) {
            ChatRoom room = (ChatRoom) item;
            ActivityNavigator.openChatWithRoomShare(activity, room, shareItem);
        } else if (item instanceof User) {
            User user = (User) item;
            ActivityNavigator.openChatWithUserShare(activity, user, shareItem);
        }

        // The activity finishes for any target, including one that is neither type and so opens
        // nothing.
        activity.finish();
    }
}
