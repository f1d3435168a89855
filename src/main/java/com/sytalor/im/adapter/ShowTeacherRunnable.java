/*
 * Posted to the UI thread by LoadTeacherTask through runOnUiThread, and opens the profile screen
 * for the loaded teacher in the adapter's activity.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.model.User;
import com.sytalor.im.util.ActivityNavigator;

class ShowTeacherRunnable implements Runnable {

    final LoadTeacherTask task;
    final User user;

    ShowTeacherRunnable(LoadTeacherTask task, User user) {
        this.task = task;
        this.user = user;
    }

    @Override
    public void run() {
        ActivityNavigator.openUserInfo(task.listener.adapter.activity, user);
    }
}
