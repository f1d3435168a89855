/*
 * Dialog button handler that cancels the pending JavaScript dialog result from the web view. Its
 * onClick resolves the held JsResult as cancelled, which ends the page's dialog call.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class CancelJsDialogListener implements DialogInterface.OnClickListener {
    final WebViewActivity.WebChromeClientImpl owner;

    final JsResult result;

    CancelJsDialogListener(WebViewActivity.WebChromeClientImpl webChromeClientImpl,
            final JsResult result) {
        super();
        this.owner = webChromeClientImpl;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling resolves the page's waiting dialog call; confirm() there yields false.
        result.cancel();
    }
}
