package com.sytalor.im.ui;

import android.os.Message;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Checks the given id as a phone number and hands the result over as message 1.
 */
class ForgetPwdCheckTask extends BaseTask {
	
	final ForgetPwdPageActivity activity;
	
	final String id;
	
	ForgetPwdCheckTask(ForgetPwdPageActivity activity,
			String id) {
		this.activity = activity;
		this.id = id;
	}
	
	@Override
	public void execute() {
		ApiErrorCode error = UserAccount.checkPhone(id);
		Message msg = activity.handler.obtainMessage(1);
		// The handler receives the ApiErrorCode as is and decides success or failure from it.
		msg.obj = error;
		msg.sendToTarget();
	}
	
}
