package com.sytalor.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowSoftInputStdNameTimerTask extends TimerTask {
    final UpdatePersonalStdNameActivity activity;

    final InputMethodManager inputMethodManager;

    ShowSoftInputStdNameTimerTask(UpdatePersonalStdNameActivity activity,
            InputMethodManager inputMethodManager) {
        super();
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void run() {
        // A TimerTask runs on the Timer's thread once its delay has passed, not on the UI thread.
        inputMethodManager.showSoftInput(activity.contentEditText, 0);
    }
}
