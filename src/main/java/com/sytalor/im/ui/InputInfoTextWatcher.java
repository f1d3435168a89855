package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Watches the class-info input to keep the save button and the remaining-words hint in step with
 * the text.
 */
class InputInfoTextWatcher implements TextWatcher {
    final ClassCreateInputInfoActivity activity;

    InputInfoTextWatcher(ClassCreateInputInfoActivity create_class_info_activity) {
        activity = create_class_info_activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Save stays disabled while the field is empty.
        if (TextUtils.isEmpty(s)) {
            activity.saveButton.setEnabled(false);
        } else {
            activity.saveButton.setEnabled(true);
        }
        // The hint updates only when a positive maxWords is set; for example maxWords 20 with 5
        // characters shows 15 remaining, and 23 characters shows -3.
        if (activity.maxWords > 0) {
            activity.leaveText.setText("还可以输入" + (activity.maxWords - s.length()) + "个字");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
