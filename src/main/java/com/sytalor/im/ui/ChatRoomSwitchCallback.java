/*
 * Reacts to the result of SetNotifyTask. A failure shows a retry toast. A success stores the
 * returned room, refreshes the notify switch from it and sets it as the OK result, unless the
 * activity is finishing.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.task.SetNotifyTask;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 聊天室切换回调
 */
class ChatRoomSwitchCallback implements SetNotifyTask.SetNotifyCallback {
    final UserChatSettingActivity activity;

    ChatRoomSwitchCallback(UserChatSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        ActivityNavigator.showToast("切换失败，请重试");
    }

    @Override
    public void onSuccess(ChatRoom chatRoom) {
        // A finishing activity is left untouched, so no result is set for it.
        if (this.activity.isFinishing()) {
            return;
        }
        this.activity.chatRoom = chatRoom;
        // Runs after chatRoom is replaced, so the switch reflects the new room's state.
        this.activity.initNotifySwitch();
        Intent intent = new Intent();
        intent.putExtra("room", chatRoom);
        // The updated room goes back to the caller under the key "room".
        this.activity.setResult(Activity.RESULT_OK, intent);
    }
}
