/*
 * Handles the submit tap in the Article comment dialog: it dismisses the dialog first, then passes
 * the EditText's current text to the activity's postComment.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * Listener for the comment submit button in the {@link ArticleActivity} comment dialog.
 */
class ArticleCommentSubmitListener implements View.OnClickListener {

    ArticleCommentSubmitListener(final ArticleActivity activity, final Dialog dialog, final EditText editText) {
        this.activity = activity;
        this.dialog = dialog;
        this.editText = editText;
    }

    final ArticleActivity activity;
    final Dialog dialog;
    final EditText editText;

    @Override
    public void onClick(final View v) {
        dialog.dismiss();
        // No trimming or empty check happens in this listener; an empty field is posted as "".
        activity.postComment(editText.getText().toString());
    }
}
