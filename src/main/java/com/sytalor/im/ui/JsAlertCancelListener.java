/*
 * Cancelling a page's alert calls result.cancel(). That lets the JavaScript that opened the alert
 * continue.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener implements DialogInterface.OnClickListener {
	
	final DetailWebViewActivity.ChromeClient handler;
	
	final JsResult result;
	
	JsAlertCancelListener(DetailWebViewActivity.ChromeClient handler, JsResult result) {
		this.handler = handler;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
	
}
