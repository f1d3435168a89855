package com.sytalor.im.task;

import android.content.DialogInterface;

import com.sytalor.im.ui.BaseActivity;

/**
 * Handles the confirm button of the invite success dialog by dismissing the dialog first and then
 * calling onBackPressed on the activity.
 */
class InviteOkListener implements DialogInterface.OnClickListener {
	final InviteTask task;
	final BaseActivity activity;

	InviteOkListener(InviteTask task, BaseActivity activity) {
		this.task = task;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onBackPressed();
	}
}
