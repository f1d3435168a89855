/*
 * Dialog button handler that dismisses the dialog and dials the activity's contactPhone through
 * Toaster.dialPhone.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.sdk.image3.Toaster;

class ClassApplyJoinListener implements DialogInterface.OnClickListener {
    final ClassCreateApplyJoinActivity.JoinClassTask owner;

    ClassApplyJoinListener(ClassCreateApplyJoinActivity.JoinClassTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Toaster.dialPhone(owner.activity, owner.activity.contactPhone);
    }
}
