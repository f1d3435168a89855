/*
 * Cancels the attached LogoutTask, interrupting it, when its progress dialog is cancelled.
 */
package com.sytalor.im.task;

import android.content.DialogInterface;

class LogoutCancelListener implements DialogInterface.OnCancelListener {
	final LogoutTask task;

	LogoutCancelListener(LogoutTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
