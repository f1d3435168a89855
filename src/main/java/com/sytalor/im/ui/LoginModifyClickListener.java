package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler for the "modify" choice after a failed login: it dismisses the dialog and
 * focuses the username field.
 */
class LoginModifyClickListener implements DialogInterface.OnClickListener {
    final LoginResultCallback owner;

    LoginModifyClickListener(LoginResultCallback resultCallback) {
        owner = resultCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.activity.usernameInput.requestFocusFromTouch();
    }
}
