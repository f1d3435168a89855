/*
 * Cancels the pending JsResult when its dialog button is clicked, so the article page's JavaScript
 * dialog resolves as declined and the script continues.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.sytalor.im.ui.ArticleActivity.ArticleChromeClient;

/**
 * Cancel actions for {@link JsResult}s from within
 * {@link ArticleChromeClient}.
 */
class JsResultCancelListener implements DialogInterface.OnClickListener {

    JsResultCancelListener(final ArticleChromeClient owner, final JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    /**
     * The WebView's pending dialog outcome, answered when the user clicks.
     */
    final JsResult result;
    final ArticleChromeClient owner;

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        this.result.cancel();
    }
}
