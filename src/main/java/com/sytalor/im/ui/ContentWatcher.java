package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入后更新剩余字数. The count is only shown while the text goes out as a message (msgCheckBox
 * ticked); PublishClassCheckListener clears it otherwise.
 */
class ContentWatcher implements TextWatcher {
	final PublishClassStateActivity activity;

	ContentWatcher(PublishClassStateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (activity.msgCheckBox.isChecked()) {
			activity.updateTextLeft();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
