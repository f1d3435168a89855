package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * Cancels the invite task when its progress dialog is cancelled, such as by back or an outside
 * touch.
 */
class InviteCancelListener implements DialogInterface.OnCancelListener {
    final InviteUserActivity.InviteTask task;

    InviteCancelListener(InviteUserActivity.InviteTask inviteTask) {
        task = inviteTask;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The true argument allows a running task to be interrupted.
        task.cancel(true);
    }
}
