/*
 * The OK button of a page's confirm dialog calls result.confirm(), so confirm() in the page
 * returns true.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener {
	
	final DetailWebViewActivity.ChromeClient handler;
	
	final JsResult result;
	
	JsConfirmOkListener(DetailWebViewActivity.ChromeClient handler, JsResult result) {
		this.handler = handler;
		this.result = result;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		result.confirm();
	}
	
}
