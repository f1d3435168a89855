/*
 * Dialog button handler that answers a pending JavaScript dialog from the article WebView with
 * cancel, reporting that the user declined. Until the JsResult is resolved, the page's script
 * waits.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.sytalor.im.ui.ArticleActivity.ArticleChromeClient;

/**
 * {@link JsResult} cancel actions from within
 * {@link ArticleChromeClient}.
 */
class JsPromptCancelListener implements DialogInterface.OnClickListener {

    // ========================================================================
    // Constructors
    // ========================================================================

    JsPromptCancelListener(final ArticleChromeClient owner, final JsResult result) {
        this.owner = owner;
        this.result = result;
    }

    // ========================================================================
    // Fields
    // ========================================================================

    final JsResult result;
    final ArticleChromeClient owner;

    // ========================================================================
    // OnClickListener Method
    // ========================================================================

    @Override
    public void onClick(final DialogInterface dialog, final int whichButton) {
        // For a confirm() dialog the JavaScript call then returns false, and for a prompt() dialog
        // it returns null.
        this.result.cancel();
    }

}
