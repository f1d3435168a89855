/*
 * Cancelling the dialog calls cancel(true) on the save task it belongs to.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class ImageLoadCancelListener implements DialogInterface.OnCancelListener {
	
	final IMImageViewActivity.SaveImageTask task;
	
	ImageLoadCancelListener(IMImageViewActivity.SaveImageTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
	
}
