/*
 * Dialog button handler on the registration screen. It closes the dialog, opens the login screen
 * and finishes registration.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.util.ActivityNavigator;

class RegisterExitClickListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    RegisterExitClickListener(RegisterActivity registerActivity) {
        super();
        this.activity = registerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityNavigator.openLogin(activity);
        // The activity finishes after login opens, so back doesn't return to registration.
        activity.finish();
    }
}
