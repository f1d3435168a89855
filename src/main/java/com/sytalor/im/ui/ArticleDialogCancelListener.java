package com.sytalor.im.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Listener for the cancel button in the {@link ArticleActivity} comment dialog.
 */
class ArticleDialogCancelListener implements View.OnClickListener {

    ArticleDialogCancelListener(final ArticleActivity activity, final Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    final ArticleActivity activity;
    final Dialog dialog;

    @Override
    public void onClick(final View v) {
        // Only closes the dialog; nothing is posted and the activity is not touched.
        dialog.dismiss();
    }
}
