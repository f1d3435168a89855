/*
 * Formats the msgCount fetched by LoadClassLeftCountTask into the msg_left string and shows it in
 * msgLeft on the UI thread.
 */
package com.sytalor.im.ui;

import com.sytalor.im.R;

class ShowClassLeftCountRunnable implements Runnable {
    private final LoadClassLeftCountTask task;

    ShowClassLeftCountRunnable(LoadClassLeftCountTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.msgLeft.setText(task.activity.getString(R.string.msg_left, task.activity.msgCount));
    }
}
