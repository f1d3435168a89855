package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

/**
 * Logs in with a phone number and code in the background, showing a non-cancellable progress
 * dialog meanwhile. The worker posts to the active_login endpoint and parses the reply with
 * UserAccount.parseLoginResponse, which also stores the session. It encodes the outcome as a
 * string: null for no network or an exception, "true" for success, otherwise the error message.
 * With a listener set, onStarted and onFinished report progress. Without one, success opens the
 * update screen with requestCode and finishes the activity.
 */
public class LoginTask extends AsyncTask<Integer, Integer, String> {
	public interface LoginListener {
		public void onStarted();

		public void onFinished(boolean isSuccess);
	}

	private BaseActivity activity;
	private LoginListener listener;
	private String phone, code;
	private int requestCode;
	private Dialog progressDialog;

	public LoginTask(BaseActivity activity, String phone, String code, int requestCode) {
		this.activity = activity;
		this.phone = phone;
		this.code = code;
		this.requestCode = requestCode;
	}

	public void setListener(LoginListener l) {
		this.listener = l;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (progressDialog != null) {
			activity.dismissDialog(progressDialog);
		}
		progressDialog = activity.showProgressDialog("", null);
		progressDialog.setCancelable(false);
		if (listener != null) {
			listener.onStarted();
		}
	}

	@Override
	protected String doInBackground(Integer... params) {
		return performLogin(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onLoginResult(result);
	}

	protected String performLogin(Integer[] params) {
		String result = null;
		if (NetworkUtil.isNetworkAvailable()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("phone", phone);
			hashMap.put("code", code);
			try {
				String response = HttpRequestHelper.postRequest("https://api.messaging.example/api/1.0/passport/active_login", hashMap);
				ApiErrorCode error = UserAccount.parseLoginResponse(response, phone);
				// String.valueOf(true) yields "true", the value onLoginResult compares against. An
				// error whose message is null leaves result null and is shown as no network.
				result = error == ApiErrorCode.SUCCESS ? String.valueOf(true) : error.getMessage();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	protected void onLoginResult(String result) {
		// progressDialog is set in onPreExecute, which AsyncTask runs before this method.
		progressDialog.dismiss();
		if (result == null) {
			ActivityNavigator.showToast("暂无网络，请检查网络");
			if (listener != null) {
				listener.onFinished(false);
			}
		} else if (result.equals("true")) {
			if (listener != null) {
				listener.onFinished(true);
			} else {
				ActivityNavigator.openUpdatePwdPersonalInfo(activity, requestCode);
				activity.finish();
			}
		} else {
			ActivityNavigator.showToast(result);
			if (listener != null) {
				listener.onFinished(false);
			}
		}
	}

}
