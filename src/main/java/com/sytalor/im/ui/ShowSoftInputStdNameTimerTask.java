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
        // Posted with View.postDelayed, so it runs on the UI thread after the delay.
        inputMethodManager.showSoftInput(activity.contentEditText, 0);
    }
}
