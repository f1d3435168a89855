/*
 * Text watcher for the edit dialog that enables the confirm button only while there is text and,
 * when maxLength is positive, shows how many characters remain.
 */
package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

/**
 * 输入后显示剩余字数的watcher
 * 
 */
class InputLengthWatcher implements TextWatcher {
	final ClassSettingActivity activity;
	final Button button;
	final int maxLength;
	final TextView hintView;

	InputLengthWatcher(ClassSettingActivity activity, Button button, int maxLength, TextView hintView) {
		this.activity = activity;
		this.button = button;
		this.maxLength = maxLength;
		this.hintView = hintView;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s)) {
			button.setEnabled(false);
		} else {
			button.setEnabled(true);
		}
		if (maxLength > 0) {
			// E.g. maxLength 20 and 5 characters show 15; text past the limit shows a negative
			// count, since nothing here caps the input.
			hintView.setText("还可以输入" + (maxLength - s.length()) + "个字");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
