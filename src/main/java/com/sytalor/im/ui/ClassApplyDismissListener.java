/*
 * Dialog button handler for the join-class task that only dismisses the dialog, leaving the
 * activity open and unchanged.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class ClassApplyDismissListener implements DialogInterface.OnClickListener {
    final ClassCreateApplyJoinActivity.JoinClassTask owner;

    ClassApplyDismissListener(ClassCreateApplyJoinActivity.JoinClassTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
