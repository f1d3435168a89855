/*
 * Confirm button of the quit-class dialog. It dismisses the dialog and starts ExitClassTask for
 * the class id held by the parent click listener's class item.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * 确认退出班级监听器
 */
class QuitClassConfirmListener implements DialogInterface.OnClickListener {
    final QuitClassClickListener parent;

    QuitClassConfirmListener(QuitClassClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.activity.new ExitClassTask(this.parent.memberItem.classId).execute(new Integer[0]);
    }
}
