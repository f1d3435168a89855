package com.sytalor.im.ui;

import android.content.DialogInterface;

class GroupDeleteConfirmListener implements DialogInterface.OnClickListener {
    final ClassGroupInfoActivity activity;
    final String classId;
    final String roomId;

    GroupDeleteConfirmListener(ClassGroupInfoActivity context, String string, String string2) {
        activity = context;
        classId = string;
        roomId = string2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new GroupDeleteTask(this).start();
    }
}
