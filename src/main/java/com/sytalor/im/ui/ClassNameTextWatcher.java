/*
 * Keeps an input's confirm button and character counter in step with its text. The button is
 * enabled only while the text is non-empty.
 */
package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

class ClassNameTextWatcher implements TextWatcher {
	
	final MyselfClassSettingActivity activity;
	
	final Button button;
	
	final int maxLength;
	
	final TextView counterView;
	
	ClassNameTextWatcher(MyselfClassSettingActivity activity,
			Button button, int maxLength, TextView counterView) {
		this.activity = activity;
		this.button = button;
		this.maxLength = maxLength;
		this.counterView = counterView;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s)) {
			button.setEnabled(false);
		} else {
			button.setEnabled(true);
		}
		
		// A maxLength of 0 or less turns the counter off. With 20 and five typed characters the
		// label reads 15; past the limit the number goes negative.
		if (maxLength > 0) {
			counterView.setText("还可以输入" + (maxLength - s.length()) + "个字");
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
}
