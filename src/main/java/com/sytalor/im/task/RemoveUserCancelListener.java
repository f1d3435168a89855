/*
 * Cancels the attached RemoveUserTask, interrupting it, when its progress dialog is cancelled.
 */
package com.sytalor.im.task;

import android.content.DialogInterface;

class RemoveUserCancelListener implements DialogInterface.OnCancelListener {
	final RemoveUserTask task;

	RemoveUserCancelListener(RemoveUserTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
