package com.sytalor.im.ui;

import android.app.Dialog;
import android.os.Message;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.BaseTask;

class RegisterTask extends BaseTask {
    final RegisterActivity activity;

    final String phone;

    final Dialog dialog;

    RegisterTask(RegisterActivity registerActivity, String phone, Dialog dialog) {
        super();
        this.activity = registerActivity;
        this.phone = phone;
        this.dialog = dialog;
    }

    @Override
    public void execute() {
        // Runs off the UI thread. The check result goes to the handler as MSG_CHECK_PHONE, and the
        // dialog dismissal is posted to the UI thread.
        ApiErrorCode error = UserAccount.checkPhone(phone);
        Message msg = activity.handler.obtainMessage(RegisterActivity.MSG_CHECK_PHONE);
        msg.obj = error;
        msg.sendToTarget();
        activity.runOnUiThread(new RegisterDialogDismissRunnable(this));
    }
}
