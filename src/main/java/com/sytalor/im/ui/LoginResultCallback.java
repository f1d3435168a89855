package com.sytalor.im.ui;

import android.app.Dialog;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.task.PasswordLoginTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DialogHelper;

import java.util.ArrayList;

/**
 * Reacts to a password login: onStart shows a progress dialog and onResult dismisses it and routes
 * the user by outcome. The dialog is kept in progressDialog, so onStart has to run before
 * onResult.
 */
class LoginResultCallback implements PasswordLoginTask.LoginCallback {
    final LoginActivity activity;
    Dialog progressDialog;

    LoginResultCallback(LoginActivity loginActivity) {
        activity = loginActivity;
    }

    @Override
    public void onStart() {
        progressDialog = activity.showProgressDialog("登录中...", null);
        // Non-cancelable so the user cannot back out while the login request is pending.
        progressDialog.setCancelable(false);
    }

    @Override
    public void onResult(ApiErrorCode result, boolean serverBusy) {
        activity.dismissDialog(progressDialog);
        if (result == ApiErrorCode.SUCCESS) {
            // A successful login with no stored classes, null or empty, goes to the
            // register-finish wizard; otherwise the main screen opens on its first tab.
            ArrayList<IMClass> classes = ImDao.getAllClasses();
            if ((classes == null) || (classes.size() == 0)) {
                ActivityNavigator.openRegisterFinishWizard(activity);
                // Only the wizard branch finishes this activity.
                activity.finish();
            } else {
                ActivityNavigator.openMainAtPosition(activity, MainActivity.TAB_FIRST);
            }
        } else {
            // serverBusy is checked before the error code, so a busy server shows the reconnect
            // toast whatever the code is.
            if (serverBusy) {
                ActivityNavigator.showToast("服务器连接失败，请重新登录");
            } else if (result == ApiErrorCode.HAS_NOT_REGISTER) {
                // An unregistered account gets the activity's own login error instead of the retry
                // dialog.
                activity.showLoginError();
            } else {
                // normal error
                DialogHelper.showCreateClassDialog(activity, activity.getString(R.string.login_error),
                        activity.getString(R.string.login_error_msg), activity.getString(R.string.login_error_vcode),
                        new LoginRetryClickListener(this), activity.getString(R.string.modify),
                        new LoginModifyClickListener(this), null, null);
            }
        }
    }
}
