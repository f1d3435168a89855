package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * Cancelling the dialog cancels the save task, passing true.
 */
class ImageLoadCancelListener implements DialogInterface.OnCancelListener {
	
	final IMImageViewActivity.SaveImageTask listener;
	
	ImageLoadCancelListener(IMImageViewActivity.SaveImageTask listener) {
		this.listener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		listener.cancel(true);
	}
	
}
