package com.sytalor.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.task.SetNotifyTask;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Callback for changing a room's notification setting.
 */
class GroupInfoRoomCallback implements SetNotifyTask.SetNotifyCallback {
    final ClassGroupInfoActivity activity;

    GroupInfoRoomCallback(ClassGroupInfoActivity context) {
        activity = context;
    }

    @Override
    public void onSuccess(ChatRoom chatRoom) {
        // A finishing activity skips the update, since its views and result no longer matter.
        if (!activity.isFinishing()) {
            activity.chatRoom = chatRoom;
            // chatRoom is replaced first so updateNotifySwitch draws from the new room.
            activity.updateNotifySwitch();
            Intent intent = new Intent();
            intent.putExtra("room", chatRoom);
            // Returns the updated room as RESULT_OK under room so the caller can refresh it.
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onFailure() {
        // Failure shows a retry toast even if the activity is finishing.
        ActivityNavigator.showToast("切换失败，请重试");
    }
}
