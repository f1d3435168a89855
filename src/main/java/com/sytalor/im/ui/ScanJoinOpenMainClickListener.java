/*
 * Dialog button handler after joining a class from a scan. It closes the dialog, starts a school
 * message sync and opens the main screen on its third tab.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.util.ActivityNavigator;

class ScanJoinOpenMainClickListener implements DialogInterface.OnClickListener {
    final ScanClassResultActivity.JoinClassTask task;

    ScanJoinOpenMainClickListener(ScanClassResultActivity.JoinClassTask joinClassTask) {
        super();
        this.task = joinClassTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 重同步消息，再进入主页
        ActivityNavigator.startSchoolMessageSync();
        // The sync is started first, so the main screen opens while new class messages are being
        // fetched.
        ActivityNavigator.openMainAtPosition(task.activity, MainActivity.TAB_THIRD);
    }
}
