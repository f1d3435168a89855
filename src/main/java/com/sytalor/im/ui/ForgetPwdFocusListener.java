/*
 * Closes the dialog and puts focus in the phone field, with the cursor after its last character.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class ForgetPwdFocusListener implements DialogInterface.OnClickListener {
	
	final ForgetPwdPageActivity activity;
	
	ForgetPwdFocusListener(ForgetPwdPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.phoneEdit.requestFocusFromTouch();
		activity.phoneEdit.setSelection(activity.phoneEdit.getText().length());
	}
	
}
