package com.sytalor.im.ui;

import android.content.Intent;

import com.sytalor.im.util.ActivityNavigator;

class GroupDeleteResultRunnable implements Runnable {
    final GroupDeleteTask task;

    GroupDeleteResultRunnable(GroupDeleteTask groupDeleteTask) {
        task = groupDeleteTask;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("room", task.owner.activity.chatRoom);
        // -1 is Activity.RESULT_OK; the caller receives the current chat room under the room
        // extra.
        task.owner.activity.setResult(-1, intent);
        ActivityNavigator.showToast("已成功删除记录");
    }
}
