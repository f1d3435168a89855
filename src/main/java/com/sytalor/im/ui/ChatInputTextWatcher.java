package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框有文字时显示发送按钮, 为空时显示更多按钮.
 */
class ChatInputTextWatcher implements TextWatcher {
	final ChatPageActivity activity;

	ChatInputTextWatcher(ChatPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (TextUtils.isEmpty(s)) {
			activity.sendTextBtn.setVisibility(View.GONE);
			activity.sendMoreBtn.setVisibility(View.VISIBLE);
		} else {
			activity.sendMoreBtn.setVisibility(View.GONE);
			activity.sendTextBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
