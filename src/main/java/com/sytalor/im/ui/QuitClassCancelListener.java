/*
 * Cancel button of the quit-class dialog; it only dismisses the dialog and leaves the class
 * membership untouched.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * 取消退出班级监听器
 */
class QuitClassCancelListener implements DialogInterface.OnClickListener {
    final QuitClassClickListener parent;

    QuitClassCancelListener(QuitClassClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
