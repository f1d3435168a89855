/*
 * Cancels the attached PublishTask, interrupting it, when its progress dialog is cancelled.
 */
package com.sytalor.im.task;

import android.content.DialogInterface;

class PublishCancelListener implements DialogInterface.OnCancelListener {
	final PublishTask task;

	PublishCancelListener(PublishTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
