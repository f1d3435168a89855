/*
 * Dialog button handler for the join-class task that closes the dialog and then leaves the join
 * screen.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.util.ActivityNavigator;

class ClassApplyExitListener implements DialogInterface.OnClickListener {
    final ClassCreateApplyJoinActivity.JoinClassTask owner;

    ClassApplyExitListener(ClassCreateApplyJoinActivity.JoinClassTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Screens reached from the invited list only finish; other entry points open the main
        // screen and finish this activity.
        if (owner.activity.fromInvitedList) {
            owner.activity.finish();
        } else {
            ActivityNavigator.openMainAndFinish(owner.activity);
        }
    }
}
