/*
 * UI-thread runnable that closes the registration task's dialog through the activity.
 */
package com.sytalor.im.ui;

class RegisterDialogDismissRunnable implements Runnable {
    final RegisterTask task;

    RegisterDialogDismissRunnable(RegisterTask registerTask) {
        super();
        this.task = registerTask;
    }

    @Override
    public void run() {
        task.activity.dismissDialog(task.dialog);
    }
}
