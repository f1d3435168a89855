/*
 * Sends the server's ApiErrorCode for the phone number to the activity's handler. The handler
 * decides what the result means.
 */
package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Checks the given phone number and hands the result over as MSG_CHECK_REGISTER.
 */
class ForgetPwdCheckTask extends BaseTask {
	
	final ForgetPwdPageActivity activity;
	
	final String phone;
	
	ForgetPwdCheckTask(ForgetPwdPageActivity activity,
			String phone) {
		this.activity = activity;
		this.phone = phone;
	}
	
	@Override
	public void execute() {
		ApiErrorCode error = UserAccount.checkPhone(phone);
		// obtainMessage binds the message to the activity's handler, so sendToTarget delivers it
		// there.
		Message msg = activity.handler.obtainMessage(ForgetPwdPageActivity.MSG_CHECK_REGISTER);
		msg.obj = error;
		msg.sendToTarget();
	}
	
}
