/*
 * Enables the get-code button only while the phone field has text.
 */
package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class ForgetPwdTextWatcher implements TextWatcher {
	
	final ForgetPwdPageActivity activity;
	
	ForgetPwdTextWatcher(ForgetPwdPageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This reads phoneEdit directly, not the s argument.
		if (TextUtils.isEmpty(activity.phoneEdit.getText())) {
			activity.getCodeButton.setEnabled(false);
		} else {
			activity.getCodeButton.setEnabled(true);
		}
	}
	
}
