/*
 * Confirm handler for the class-creation dialog. It dismisses the dialog, starts the school
 * message sync, then opens the invite-contacts screen for the classId it was built with.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.util.ActivityNavigator;

/**
 * 确认按钮点击事件
 * 
 */
class CreateClassConfirmClickListener implements DialogInterface.OnClickListener {
	final CreateClassActivity.CreateClassTask parent;
	final String classId;

	CreateClassConfirmClickListener(CreateClassActivity.CreateClassTask parent,
			final String classId) {
		this.parent = parent;
		this.classId = classId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivityNavigator.startSchoolMessageSync();
		ActivityNavigator.openMainInviteContacts(parent.activity, classId);
	}
}
