package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.sytalor.im.R;

/**
 * 班级号输入框: search is enabled only while something is typed. The format of the number is
 * checked when the search starts.
 */
class SearchTextWatcher implements TextWatcher {
	final ClassCreateSearchByClassidActivity activity;

	SearchTextWatcher(ClassCreateSearchByClassidActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		activity.findViewById(R.id.search_class).setEnabled(!TextUtils.isEmpty(s));
	}
}
