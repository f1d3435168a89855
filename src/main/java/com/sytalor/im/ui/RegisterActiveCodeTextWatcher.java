/*
 * Enables the confirm button only while the code field has text.
 */
package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class RegisterActiveCodeTextWatcher implements TextWatcher {
	
	final GetRegisterActiveCodeActivity activity;
	
	RegisterActiveCodeTextWatcher(GetRegisterActiveCodeActivity activity) {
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
		// This checks codeEdit rather than the s argument, so it follows that field wherever the
		// watcher is attached.
		if (TextUtils.isEmpty(activity.codeEdit.getText())) {
			activity.loginButton.setEnabled(false);
		} else {
			activity.loginButton.setEnabled(true);
		}
	}
	
}
