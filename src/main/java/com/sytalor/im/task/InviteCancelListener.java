package com.sytalor.im.task;

import android.content.DialogInterface;

/**
 * Cancels the invite task, allowing interruption, when its progress dialog is cancelled, so no
 * result dialog appears.
 */
class InviteCancelListener implements DialogInterface.OnCancelListener {
    final InviteTask task;
    InviteCancelListener(InviteTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
