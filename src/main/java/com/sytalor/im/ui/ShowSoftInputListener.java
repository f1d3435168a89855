/*
 * Brings up the soft keyboard when a dialog on the chat settings screen is shown.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * 显示软键盘监听器
 */
class ShowSoftInputListener implements DialogInterface.OnShowListener {
    final UserChatSettingActivity activity;

    ShowSoftInputListener(UserChatSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * toggleSoftInput flips the keyboard state, so the keyboard opens only if it was closed when
     * the dialog appeared.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        ((InputMethodManager) this.activity.getSystemService("input_method")).toggleSoftInput(
                InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
