package com.sytalor.im.ui;

import android.content.DialogInterface;

class GroupDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ClassGroupInfoActivity activity;
    final String classId;
    final String roomId;

    GroupDeleteConfirmListener(ClassGroupInfoActivity activity, String chatId, String userId) {
        this.activity = activity;
        classId = chatId;
        roomId = userId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new GroupDeleteTask(this).start();
    }
}
