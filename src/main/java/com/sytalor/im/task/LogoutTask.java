/*
 * Logs the user out in the background behind a cancellable progress dialog and then opens the
 * login screen. logout attempts the server logout, ignores any failure there, runs the local
 * logoutAll and returns true. showLogoutResult dismisses the dialog, asks the activity to exit the
 * activities named LoginActivity, and opens login.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;

public class LogoutTask extends AsyncTask<String, Integer, Boolean> {
	private WeakReference<BaseActivity> activityRef;
	private WeakReference<Dialog> dialogRef = null;

	@Override
	protected void onPreExecute() {
		BaseActivity activity = activityRef.get();
		if (activity != null) {
			Dialog dialog = activity.showProgressDialog("注销中...",
					new LogoutCancelListener(this));
			dialogRef = new WeakReference<Dialog>(dialog);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return logout(params);
	}

	@Override
	protected void onPostExecute(Boolean logoutRet) {
		showLogoutResult(logoutRet);
	}

	public LogoutTask(BaseActivity activity) {
		this.activityRef = new WeakReference<BaseActivity>(activity);
	}

	protected Boolean logout(String... params) {
		try {
			// A failure here is swallowed so that logoutAll still runs; the returned value does
			// not depend on either call.
			UserAccount.logout();
		} catch (Exception e) {
		}
		UserAccount.logoutAll();
		return true;
	}

	protected void showLogoutResult(Boolean succ) {
		Dialog dialog = dialogRef.get();
		BaseActivity activity = this.activityRef.get();
		// If the activity or the dialog has been collected, the user is not taken to the login
		// screen.
		if (activity == null || dialog == null) return;
		activity.dismissDialog(dialog);
        activity.exitAllActivitiesWithName("LoginActivity");

		ActivityNavigator.openLogin(activity);
	}
}
