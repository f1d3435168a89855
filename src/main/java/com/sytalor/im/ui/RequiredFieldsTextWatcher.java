/*
 * Text watcher for the registration form. It enables the next button only when both the phone
 * field and the user name field hold text.
 */
package com.sytalor.im.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/** 注册必填项监听 */
class RequiredFieldsTextWatcher implements TextWatcher {
    final RegisterActivity activity;

    RequiredFieldsTextWatcher(RegisterActivity registerActivity) {
        super();
        this.activity = registerActivity;
    }

    /**
     * The check reads both fields and ignores s. The same watcher can therefore be attached to
     * either field, and an edit in one re-checks both.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 注册按钮是否可用
        if (!TextUtils.isEmpty(activity.phoneEdit.getText())
                && !TextUtils.isEmpty(activity.userNameEdit.getText())) {
            activity.nextButton.setEnabled(true);
        } else {
            activity.nextButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
