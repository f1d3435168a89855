/*
 * Focus listener tied to a ChatPageActivity: when the watched view loses focus, it passes the
 * activity to NetworkUtil.hideKeyboard.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.sdk.image3.NetworkUtil;

class ChatFocusListener implements android.view.View.OnFocusChangeListener {
    final ChatPageActivity activity;

    ChatFocusListener(ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            NetworkUtil.hideKeyboard(activity);
        }
    }
}
