/*
 * Cancel listener for a dialog on the web detail screen; cancelling runs no code here.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class DetailWebViewCancelListener implements DialogInterface.OnCancelListener {
	
	final DetailWebViewActivity activity;
	
	DetailWebViewCancelListener(DetailWebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
}
