package com.sytalor.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * TimerTask that raises the soft keyboard for the search activity's searchInput; a Timer runs it
 * on the timer's own thread once its delay passes.
 */
class SearchKeyboardTask extends TimerTask {
    final ClassCreateSearchByClassidActivity activity;
    final InputMethodManager inputManager;

    SearchKeyboardTask(ClassCreateSearchByClassidActivity searchActivity, InputMethodManager manager) {
        activity = searchActivity;
        inputManager = manager;
    }

    @Override
    public void run() {
        inputManager.showSoftInput(activity.searchInput, 0);
    }
}
