package com.sytalor.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.sytalor.im.util.ActivityNavigator;

/**
 * UI-thread step after a notice update.
 */
class NoticeUpdateResultRunnable implements Runnable {
    final NoticeUpdateTask task;
    final boolean success;

    NoticeUpdateResultRunnable(NoticeUpdateTask noticeUpdateTask, boolean succeeded) {
        task = noticeUpdateTask;
        success = succeeded;
    }

    @Override
    public void run() {
        // On success the notice goes into the room object and onto the screen, and the updated
        // room becomes the activity result under room.
        if (success) {
            task.owner.activity.chatRoom.setNotice(task.notice);
            task.owner.activity.noticeContent.setText(task.notice);
            Intent intent = new Intent();
            intent.putExtra("room", task.owner.activity.chatRoom);
            task.owner.activity.setResult(Activity.RESULT_OK, intent);
        } else {
            // On failure the room and the screen keep the old notice and a retry toast appears.
            ActivityNavigator.showToast("修改失败，请重试");
        }
    }
}
