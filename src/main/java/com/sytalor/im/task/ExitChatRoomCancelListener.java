/*
 * Cancels the given ExitChatRoomTask, interrupting its thread, when the progress dialog it is
 * attached to is cancelled.
 */
package com.sytalor.im.task;

import android.content.DialogInterface;

class ExitChatRoomCancelListener implements DialogInterface.OnCancelListener {
	final ExitChatRoomTask task;

	ExitChatRoomCancelListener(ExitChatRoomTask task) {
		this.task = task;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
