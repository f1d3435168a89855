/*
 * Logs out every account, opens the login screen, closes the shared re-login dialog if one exists,
 * and finishes the current activity.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.util.ActivityNavigator;

class BaseActivityExitListener implements View.OnClickListener {

    BaseActivityExitListener(final BaseActivity activity) {
        this.activity = activity;
    }

    final BaseActivity activity;

    @Override
    public void onClick(final View v) {
        UserAccount.logoutAll();
        ActivityNavigator.openLogin(activity);
        if (BaseActivity.reloginDialog != null) {
            BaseActivity.reloginDialog.dismiss();
            // Clearing the static field lets later checks see that no re-login dialog is open.
            BaseActivity.reloginDialog = null;
        }
        activity.finish();
    }
}
