/*
 * Dialog button handler that confirms the pending JavaScript dialog result from the web view. This
 * resolves the page's waiting dialog call as accepted.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmJsDialogListener implements DialogInterface.OnClickListener {
    final WebViewActivity.WebChromeClientImpl owner;

    final JsResult result;

    ConfirmJsDialogListener(WebViewActivity.WebChromeClientImpl webChromeClientImpl,
            final JsResult result) {
        super();
        this.owner = webChromeClientImpl;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming makes a page's confirm() return true and lets an alert continue.
        result.confirm();
    }
}
