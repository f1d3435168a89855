/*
 * A successful check opens the personal-info step and closes this screen. A failure shows the
 * returned text as a toast.
 */
package com.sytalor.im.ui;

import com.sytalor.im.task.VerifyTask;
import com.sytalor.im.util.ActivityNavigator;

class RegisterResultCallback implements VerifyTask.VerifyCallback {
	
	final GetRegisterActiveCodeActivity activity;
	
	RegisterResultCallback(GetRegisterActiveCodeActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResult(boolean success, String content) {
		if (success) {
			ActivityNavigator.openUpdatePwdPersonalInfo(activity, 2);
			activity.finish();
		} else {
			ActivityNavigator.showToast(content);
		}
	}
	
}
