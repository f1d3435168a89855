package com.sytalor.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * TimerTask that raises the soft keyboard for the activity's contentEditText; a Timer runs it on
 * the timer's own thread once its delay passes.
 */
class DelayShowKeyboardTask extends TimerTask {
    final ClassCreateInputInfoActivity activity;
    final InputMethodManager inputManager;

    DelayShowKeyboardTask(ClassCreateInputInfoActivity activityContext, InputMethodManager manager) {
        activity = activityContext;
        inputManager = manager;
    }

    @Override
    public void run() {
        inputManager.showSoftInput(activity.contentEditText, 0);
    }
}
