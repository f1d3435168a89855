/*
 * Dialog button handler that finishes a page's pending JavaScript alert.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertClickListener implements DialogInterface.OnClickListener {
	final DiscoveryFragment.DiscoveryChromeClient chromeClient;
	final JsResult result;

	JsAlertClickListener(DiscoveryFragment.DiscoveryChromeClient discoveryChromeClient, JsResult jsResult) {
		chromeClient = discoveryChromeClient;
		result = jsResult;
	}
	public void onClick(DialogInterface dialog, int which) {
		// An alert has no answer, so cancelling just lets the page's alert() call return.
		result.cancel();
	}
}
