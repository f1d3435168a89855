/*
 * Dialog button handler for a JavaScript dialog from the web view. It cancels the held JsResult,
 * so the page sees the dialog as dismissed.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * JavaScript取消监听器
 */
class JsCancelListener implements DialogInterface.OnClickListener {
    final WebViewActivity.WebChromeClientImpl parent;
    final JsResult result;

    JsCancelListener(WebViewActivity.WebChromeClientImpl parent, JsResult result) {
        this.parent = parent;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.result.cancel();
    }
}
