package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.R;

/**
 * Dialog button handler for retrying a failed login by dismissing the dialog and clicking the
 * login button again.
 */
class LoginRetryClickListener implements DialogInterface.OnClickListener {
    final LoginResultCallback owner;

    LoginRetryClickListener(LoginResultCallback resultCallback) {
        owner = resultCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // performClick runs the same handler as a user tap, so the retry uses whatever is
        // currently in the inputs.
        owner.activity.findViewById(R.id.activeLogin).performClick();
    }
}
