/*
 * Wraps the backend account endpoints. Login and registration post form fields and pass the reply
 * to a shared parser, which stores the user id, token, profile and XMPP server settings. Logout
 * and the phone check only read the reply's error code. Reconnection reuses the shared XMPP
 * connection with the stored user id and access token, then records the outcome as the online flag
 * and broadcasts it locally. Local teardown comes in two strengths: one keeps cached data, and the
 * other also deletes contacts and marks messages read.
 */
package com.sytalor.im.classapi;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.jivesoftware.smack.XMPPConnection;

import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装一些公共的账号相关方法
 */
public class UserAccount {
	/**
	 * Log in to the backend service.
	 */
	public static ApiErrorCode login(String username, String password) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("phone", username);
		hashMap.put("password", password);

		String response = HttpRequestHelper.postRequest("https://203.0.113.10/account/v1/passport/login.json", hashMap);

		return parseLoginResponse(response, username);
	}

	/**
	 * Maps the reply to a code through ApiErrorCode.fromResponse. The data, user_info and
	 * xmpp_info objects are read only on SUCCESS, and if any of them is missing the JSONException
	 * turns into PARSE_JSON_ERROR. Missing string fields become null, and a missing port becomes
	 * 5222.
	 */
	public static ApiErrorCode parseLoginResponse(String response, String username) {
		ApiErrorCode result;

		try {
			JSONObject jsonResponse = new JSONObject(response);
			result = ApiErrorCode.fromResponse(jsonResponse);
			if (result == ApiErrorCode.SUCCESS) {
				JSONObject data = jsonResponse.getJSONObject("data");
				String token = data.optString("access_token", null);

				JSONObject userObj = data.getJSONObject("user_info");
				String uid = userObj.optString("user_id", null);
				String nickName = userObj.optString("nick_name", null);
				String avatar = userObj.optString("avatar_url", null);

				JSONObject imServerConfig = data.getJSONObject("xmpp_info");
				String host = imServerConfig.optString("ip", null);
				int port = imServerConfig.optInt("port", 5222);
				String domain = imServerConfig.optString("domain", null);
				// A success reply without a user id is downgraded to OTHER_ERROR and nothing is
				// saved, so preferences never hold a login without a uid.
				if (!TextUtils.isEmpty(uid)) {
					// Login success, save the response information.
					UserPrefs.saveLogin(uid, username, token);
					UserPrefs.saveNickAndAvatar(nickName, avatar);
					ImConnectionManager.saveServerConfig(host, port, domain);
				} else {
					result = ApiErrorCode.OTHER_ERROR;
				}
			}
		} catch (JSONException ex) {
			result = ApiErrorCode.PARSE_JSON_ERROR;
		}

		return result;
	}

	/**
	 * Holds the class lock and then the connection's lock, so disconnect, connect and login from
	 * two callers cannot interleave. It returns false without any broadcast when no connection
	 * exists. It returns true both after a successful relogin and when the connection was already
	 * up and authenticated.
	 */
	public static synchronized boolean reconnect() {
		boolean isConnected = false;
		XMPPConnection conn = ImConnectionManager.getInstance().getXmppConnection();

		if (conn != null) {
			try {
				synchronized (conn) {
					// The connection is rebuilt only when authentication or the link is lost. It
					// is dropped first and then reconnected and logged in with the stored user id
					// and access token under the resource "android".
					if (!conn.isAuthenticated() || !conn.isConnected()) {
						conn.disconnect();
						conn.connect();
						conn.login(UserPrefs.getUserId(), UserPrefs.getAccessToken(), "android");
					}
				}
				broadcastReconnectState(true);
				isConnected = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				broadcastReconnectState(false);
			}
		}

		return isConnected;
	}

	/**
	 * The is_online preference is written before the broadcast is sent, so receivers that read it
	 * see the same value the intent carries.
	 */
	private static void broadcastReconnectState(boolean successful) {
		Intent intent = new Intent();
		UserPrefs.putBooleanPref("is_online", successful);
		intent.setAction("com.sytalor.im.reconnect.state");
		intent.putExtra("reconnect_state", successful);
		LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
	}

	/**
	 * Communicate with the server to end current user session.
	 */
	public static boolean logout() throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String response = HttpRequestHelper.postRequest("https://203.0.113.10/account/v1/passport/logout.json", hashMap);
		JSONObject jobj = new JSONObject(response);
		// Only err_code 0 counts as success. Local state is left as it is; clearing it is the job
		// of logoutAll or clearLocalSession.
		return jobj.getInt("err_code") == 0;
	}

	/**
	 * Clears the local login and the connection, and resets the cached contacts and messages.
	 */
	public static void logoutAll() {
		UserPrefs.clearLogin();
		ImConnectionManager.destroy();
		ImDao.deleteAll();
		MessageDao.markAllRead();
	}
	/**
	 * Clears the local login and the connection.
	 */
	public static void clearLocalSession() {
		UserPrefs.clearLogin();
		ImConnectionManager.destroy();
	}
	/**
	 * Refreshes the access token in the background.
	 */
	public static void startTokenRefresh() {
		new TokenRefreshTask().start();
	}
	
	/**
	 * The registration reply goes through the login parser, so a successful registration also
	 * stores the session. Any other code becomes an SdkException carrying that code's message, so
	 * this method never returns false.
	 */
	public static boolean register(String nickName, String username, String code) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("nickname", nickName);
		hashMap.put("phone", username);
		hashMap.put("checkcode", code);

		String response = HttpRequestHelper.postRequest("https://203.0.113.10/account/v1/user/register.json", hashMap);

		ApiErrorCode error = parseLoginResponse(response, username);
		if(error==ApiErrorCode.SUCCESS){
			return true;
		}else{
			throw new SdkException(error.getMessage());
		}
	}
	
	/**
	 * 检查手机是否已经存在
	 */
	public static ApiErrorCode checkPhone(String phone){
		ApiErrorCode result;
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("phone", phone);
		// Network failures reported as SdkException map to NETWORK_ERROR and bad JSON maps to
		// PARSE_JSON_ERROR, so those failures reach the caller as a code rather than an exception.
		try {
			String response = HttpRequestHelper.postRequest("https://203.0.113.10/account/v1/user/checkPhone.json", hashMap);
			JSONObject jsonResponse = new JSONObject(response);
			result = ApiErrorCode.fromResponse(jsonResponse);
		} catch (SdkException ex) {
			result = ApiErrorCode.NETWORK_ERROR;
		} catch (JSONException ex) {
			result = ApiErrorCode.PARSE_JSON_ERROR;
		}
		return result;
	}
}
