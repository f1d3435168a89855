package com.sytalor.im.ui;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Timer task that shows the soft keyboard on the {@link ArticleActivity}
 * comment edit text.
 */
class ArticleCommentFocusTask extends TimerTask {

    ArticleCommentFocusTask(final ArticleCommentDialogShowListener owner, final InputMethodManager imm) {
        this.owner = owner;
        this.manager = imm;
    }

    final ArticleCommentDialogShowListener owner;
    final InputMethodManager manager;

    @Override
    public void run() {
        // Runs on the Timer's thread, not the main thread. Flag 0 asks for the keyboard without
        // SHOW_IMPLICIT or SHOW_FORCED.
        this.manager.showSoftInput(this.owner.editText, 0);
    }
}
