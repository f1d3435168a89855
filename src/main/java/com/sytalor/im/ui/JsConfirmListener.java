/*
 * Dialog button handler that answers a pending JavaScript dialog from the article WebView with
 * confirm, telling the page the user accepted. The page's script stays blocked until its JsResult
 * is confirmed or cancelled, so some button must resolve it.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

import com.sytalor.im.ui.ArticleActivity.ArticleChromeClient;

/**
 * {@link JsResult} confirm actions from within
 * {@link ArticleChromeClient}.
 */
class JsConfirmListener implements DialogInterface.OnClickListener {

    // ========================================================================
    // Constructors
    // ========================================================================

    JsConfirmListener(final ArticleChromeClient owner, final JsResult result) {
        this.owner = owner;
        // Kept so the click can resolve the WebView's pending dialog.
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
        // For a JavaScript confirm() dialog, this makes the call in the page return true.
        this.result.confirm();
    }

}
