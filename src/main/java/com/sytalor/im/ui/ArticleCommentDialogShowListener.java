/*
 * Brings up the keyboard for the Article comment dialog in two steps. onShow toggles the soft
 * input at once. A one-shot Timer then runs ArticleCommentFocusTask 100 ms later, which shows the
 * keyboard on the stored EditText from the Timer's background thread.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listener that opens the soft keyboard and focuses the comment input field
 * once the {@link ArticleActivity} comment dialog becomes visible.
 */
class ArticleCommentDialogShowListener implements DialogInterface.OnShowListener {

    ArticleCommentDialogShowListener(final ArticleActivity activity, final EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    final ArticleActivity activity;
    final EditText editText;

    @Override
    public void onShow(final DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each show builds its own Timer, which owns one background thread; the wrapper task below
        // cancels it after its single run.
        final Timer timer = new Timer();
        final TimerTask focusTask = new ArticleCommentFocusTask(this, imm);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    focusTask.run();
                } finally {
                    // Cancelling in finally ends the Timer thread even if showSoftInput throws, so
                    // no idle timer thread is left behind after each dialog show.
                    timer.cancel();
                }
            }
        }, 100);
    }
}
