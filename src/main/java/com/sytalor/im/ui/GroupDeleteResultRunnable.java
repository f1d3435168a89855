package com.sytalor.im.ui;

import android.app.Activity;
import android.content.Intent;

import com.sytalor.im.util.ActivityNavigator;

/**
 * UI-thread step after chat records are deleted: it sets the activity result to the current chat
 * room and confirms with a toast.
 */
class GroupDeleteResultRunnable implements Runnable {
    final GroupDeleteTask task;

    GroupDeleteResultRunnable(GroupDeleteTask groupDeleteTask) {
        task = groupDeleteTask;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("room", task.owner.activity.chatRoom);
        // The caller receives the current chat room under the room extra.
        task.owner.activity.setResult(Activity.RESULT_OK, intent);
        // The activity is not finished here, so the caller receives this result only when the user
        // leaves the screen.
        ActivityNavigator.showToast("已成功删除记录");
    }
}
