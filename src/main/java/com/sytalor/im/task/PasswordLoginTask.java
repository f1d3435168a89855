/*
 * Runs a password login off the main thread. onPreExecute either tells the callback the login
 * started or shows a non-cancelable progress dialog, doInBackground runs doLogin, and
 * onPostExecute passes the result code to notifyResult, which closes any dialog and reports to the
 * callback. The callback must be set before execute for it to replace the dialog.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.ui.BaseActivity;

import java.lang.ref.WeakReference;

public class PasswordLoginTask extends AsyncTask<String, Integer, ApiErrorCode> {

    /**
     * Weak references let the activity and dialog be collected while the login is still running.
     */
    private WeakReference<BaseActivity> activityRef;
    private WeakReference<Dialog> dialogRef = null;
    /**
     * Nothing in this class sets this flag; it is passed as-is to onResult.
     */
    boolean autoLogin = false;
    SdkException error;

    public PasswordLoginTask(BaseActivity activity) {
        this.activityRef = new WeakReference<BaseActivity>(activity);
    }

    private LoginCallback callback;

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        } else {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                Dialog dialog = activity.showProgressDialog("登录中...", null);
                dialog.setCancelable(false);
                dialogRef = new WeakReference<Dialog>(dialog);
            }
        }

    }

    @Override
    protected ApiErrorCode doInBackground(String... params) {
        return doLogin(params);
    }

    @Override
    protected void onPostExecute(ApiErrorCode loginRet) {
        notifyResult(loginRet);
    }

    protected ApiErrorCode doLogin(String... params) {
        ApiErrorCode loginRet = ApiErrorCode.OTHER_ERROR;
        // If login throws, the result stays OTHER_ERROR. If syncClassList throws after a
        // successful login, SUCCESS is still returned.
        try {
            // params[0] is passed as given and params[1] is passed through encryptPassword, so at
            // least two params are required.
            loginRet = UserAccount.login(params[0],
                    ImageSizeUtil.encryptPassword(params[1]));
            if (loginRet != ApiErrorCode.SUCCESS) {
                UserAccount.clearLocalSession();
            } else {
                ClassApi.syncClassList();
            }
        } catch (SdkException e) {
            this.error = e;
        } catch (Exception e) {
        }
        return loginRet;
    }

    protected void notifyResult(ApiErrorCode loginRet) {
        // The dialog reference is null when a callback was set, so only the callback path runs.
        if (dialogRef != null) {
            Dialog dialog = dialogRef.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialogRef = null;
        }
        if (callback != null) {
            callback.onResult(loginRet, autoLogin);
        }
    }

    public interface LoginCallback {
        void onStart();

        void onResult(ApiErrorCode loginRet, boolean autoLogin);
    }

}
