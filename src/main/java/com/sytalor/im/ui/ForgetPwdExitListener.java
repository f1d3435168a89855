/*
 * Closes the dialog, opens registration and then finishes the forgot-password screen.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.util.ActivityNavigator;

class ForgetPwdExitListener implements DialogInterface.OnClickListener {
	
	final ForgetPwdPageActivity activity;
	
	ForgetPwdExitListener(ForgetPwdPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ActivityNavigator.openRegister(activity);
		activity.finish();
	}
	
}
