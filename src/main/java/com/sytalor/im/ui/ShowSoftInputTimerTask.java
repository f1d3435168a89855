/*
 * Timed task that asks the input method manager to show the soft keyboard for the personal info
 * edit field.
 */
package com.sytalor.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowSoftInputTimerTask extends TimerTask {
    final UpdatePersonalInfoActivity activity;

    final InputMethodManager inputMethodManager;

    ShowSoftInputTimerTask(UpdatePersonalInfoActivity updatePersonalInfoActivity,
            InputMethodManager inputMethodManager) {
        super();
        this.activity = updatePersonalInfoActivity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void run() {
        // Flags 0 requests the keyboard with no extra behaviour. The call takes effect only once
        // contentEditText can take input.
        inputMethodManager.showSoftInput(activity.contentEditText, 0);
    }
}
