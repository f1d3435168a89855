/*
 * UI-thread step after a refused class invite. It removes the invite from the adapter's list and
 * shows a refusal toast.
 */
package com.sytalor.im.ui;

import com.sytalor.im.util.ActivityNavigator;

class RejectInvitedToastRunnable implements Runnable {
    final RejectInvitedClassTask task;

    RejectInvitedToastRunnable(RejectInvitedClassTask rejectInvitedClassTask) {
        super();
        this.task = rejectInvitedClassTask;
    }

    @Override
    public void run() {
        // removeInvite changes the adapter, so it must run here on the UI thread.
        task.adapter.removeInvite(task.invite);
        ActivityNavigator.showToast("您已拒绝加入该班级");
    }
}
