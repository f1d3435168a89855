/*
 * Text watcher for the personal info edit field. It enables the save button only when the text is
 * non-empty, and it shows how many characters remain under maxWords.
 */
package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 修改名字长度检查
 * 
 */
class NameLengthTextWatcher implements TextWatcher {
    final UpdatePersonalInfoActivity activity;

    NameLengthTextWatcher(UpdatePersonalInfoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(s)) {
            activity.saveButton.setEnabled(false);
        } else {
            activity.saveButton.setEnabled(true);
        }
        // With maxWords 0 or below no limit applies, and the counter text is left untouched.
        if (activity.maxWords > 0) {
            // For example, with maxWords 20 and 5 characters typed, the label shows 15.
            activity.leaveTextView.setText("还可以输入" + (activity.maxWords - s.length()) + "个字");
        }
    }
}
