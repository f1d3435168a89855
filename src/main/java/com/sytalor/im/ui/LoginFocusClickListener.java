package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that closes the dialog and puts the cursor at the end of the username
 * field.
 */
class LoginFocusClickListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;

    LoginFocusClickListener(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.usernameInput.requestFocusFromTouch();
        // Selecting at the text length places the cursor after the last character.
        activity.usernameInput.setSelection(activity.usernameInput.getText().length());
    }
}
