/*
 * Dialog button handler for the class-creation task. It reaches the creating activity through the
 * task, and contactPhone is read at click time, not at construction.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.sdk.image3.Toaster;

class CreateClassCancelClickListener implements DialogInterface.OnClickListener {
	final CreateClassActivity.CreateClassTask parent;

	CreateClassCancelClickListener(CreateClassActivity.CreateClassTask parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses the dialog and passes owner's contactPhone to Toaster.dialPhone.
		dialog.dismiss();
		Toaster.dialPhone(parent.activity, parent.activity.contactPhone);
	}
}
