package com.sytalor.im.ui;

import com.sytalor.im.ui.BaseActivity.ExitReceiver;

// Shows the re-login dialog of the owning activity.
class BaseActivityDelayedRunnable implements Runnable {

    BaseActivityDelayedRunnable(final ExitReceiver owner) {
        this.owner = owner;
    }

    final ExitReceiver owner;

    @Override
    public void run() {
        // Looks up the activity through the receiver's field when it runs, not when it is built.
        this.owner.activity.showReloginDialog();
    }
}
