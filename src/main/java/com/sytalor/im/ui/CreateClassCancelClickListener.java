package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.sdk.image3.NetworkUtil;

class CreateClassCancelClickListener implements DialogInterface.OnClickListener {
	final CreateClassActivity.CreateClassTask parent;

	CreateClassCancelClickListener(CreateClassActivity.CreateClassTask parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses the dialog and passes owner's contactPhone to NetworkUtil.checkAndCall.
		dialog.dismiss();
		NetworkUtil.checkAndCall(parent.owner, parent.owner.contactPhone, false);
	}
}
