package com.sytalor.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * 显示键盘任务
 */
class ShowKeyboardTask extends TimerTask {
    final UpdatePwdPersonalInfoActivity activity;
    final InputMethodManager manager;

    ShowKeyboardTask(UpdatePwdPersonalInfoActivity activity, InputMethodManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void run() {
        // Runs on the UI thread (View.postDelayed) and asks for the keyboard on newPwdEditText.
        this.manager.showSoftInput(this.activity.newPwdEditText, 0);
    }
}
