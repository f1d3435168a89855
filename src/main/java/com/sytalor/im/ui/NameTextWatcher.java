/*
 * Watches the name input. The save button is enabled only while the text is non-empty, and when
 * maxWords is positive the remaining-character count is shown.
 */
package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * 名称文本监听器
 */
class NameTextWatcher implements TextWatcher {
    final UpdatePersonalStdNameActivity activity;

    NameTextWatcher(UpdatePersonalStdNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (TextUtils.isEmpty(editable)) {
            this.activity.saveButton.setEnabled(false);
        } else {
            this.activity.saveButton.setEnabled(true);
        }
        // With maxWords at zero or below, the counter text is never updated.
        if (this.activity.maxWords > 0) {
            // The count is maxWords minus the current length; with maxWords 10 and 7 characters
            // typed it reads 3.
            this.activity.wordsLeftView.setText("还可以输入" + (this.activity.maxWords - editable.length()) + "个字");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
