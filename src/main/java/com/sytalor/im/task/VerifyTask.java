/*
 * Registers an account with a username, password and token in the background behind a
 * non-cancellable progress dialog, then passes the outcome to a callback. verify stores any
 * exception in error and returns false in that case. showVerifyResult dismisses the dialog when
 * both weak references still resolve, then reports the result together with the exception's
 * message, or with null if there was no exception.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.ui.BaseActivity;

import java.lang.ref.WeakReference;

public class VerifyTask extends AsyncTask<String, String, Boolean> {

    private String username, password, token;
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<Dialog> dialogRef;
    VerifyCallback callback;
    Exception error;

    public VerifyTask(BaseActivity activity, String user, String pwd, String token) {
        activityRef = new WeakReference<BaseActivity>(activity);
        username = user;
        password = pwd;
        this.token = token;
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        BaseActivity activity = activityRef.get();
        if (activity != null) {
            // A null cancel listener together with setCancelable(false) means the user cannot back
            // out of the dialog while registration runs.
            Dialog dialog = activity.showProgressDialog("验证中...", null);
            dialog.setCancelable(false);
            dialogRef = new WeakReference<Dialog>(dialog);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return verify(params);
    }

    protected Boolean verify(String... params) {
        Boolean succ;
        try {
            succ = UserAccount.register(username, password, token);
        } catch (Exception e) {
            // Stored for the UI thread, where its message becomes the callback's errMsg.
            error = e;
            succ = false;
        }
        return succ;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showVerifyResult(result);
    }

    protected void showVerifyResult(Boolean succ) {
        BaseActivity activity = activityRef.get();
        Dialog dialog = dialogRef.get();
        if (activity != null && dialog != null)
            activity.dismissDialog(dialog);
        // Without a callback, the outcome is discarded once the dialog is closed.
        if (callback != null)
            if (error == null) {
                callback.onResult(succ, null);
            } else {
                callback.onResult(succ, error.getMessage());
            }
    }

    /**
     * success false with a null errMsg means register returned false without throwing; a non-null
     * errMsg means it threw.
     */
    public interface VerifyCallback {
        void onResult(boolean success, String errMsg);
    }

}
