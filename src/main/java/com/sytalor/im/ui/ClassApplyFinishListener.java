/*
 * Dialog button handler that closes the join-class dialog, starts the school message sync and then
 * leaves the join screen.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.util.ActivityNavigator;

class ClassApplyFinishListener implements DialogInterface.OnClickListener {
    final ClassCreateApplyJoinActivity.JoinClassTask owner;

    ClassApplyFinishListener(ClassCreateApplyJoinActivity.JoinClassTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The sync starts before either navigation branch, so it runs whether the activity
        // finishes or opens the main screen.
        ActivityNavigator.startSchoolMessageSync();
        if (owner.activity.fromInvitedList) {
            owner.activity.finish();
        } else {
            // Opens the main screen at position 0.
            ActivityNavigator.openMainAtPosition(owner.activity, 0);
        }
    }
}
