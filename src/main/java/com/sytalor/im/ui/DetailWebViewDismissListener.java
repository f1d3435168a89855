/*
 * Dismiss listener for a dialog on the web detail screen; dismissing runs no code here.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class DetailWebViewDismissListener implements DialogInterface.OnDismissListener {
	
	final DetailWebViewActivity activity;
	
	DetailWebViewDismissListener(DetailWebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
	}
	
}
