/*
 * Positive-button handler of the delete-all-chats confirmation; each click that reaches it starts
 * a new ClearMessagesTask.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;

class ClearMessagesListener implements DialogInterface.OnClickListener {
	final PersonalFragment profile;
	
	ClearMessagesListener(PersonalFragment fragment) {
		this.profile = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ClearMessagesTask(this).start();
	}
}
