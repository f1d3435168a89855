/*
 * Asks the account service for a new client token while a user is logged in. On success it stores
 * the returned token. When the reply carries error code 11002, it wipes the whole local session.
 */
package com.sytalor.im.classapi;

import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更新token
 */
final class TokenRefreshTask extends BaseTask {
	@Override
	public void execute() {
		if (UserPrefs.isLoggedIn()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			try {
				String response = HttpRequestHelper.postRequest("https://203.0.113.10/account/v1/passport/updateClientToken.json", hashMap);
				JSONObject jsonResponse = new JSONObject(response);

				int errCode = jsonResponse.getInt("err_code");
				if (errCode == 0) {
					JSONObject data = jsonResponse.getJSONObject("data");
					String token = data.getString("token");

					UserPrefs.saveAccessToken(token);
				} else if (errCode == 11002) {
					// logout all
					UserAccount.logoutAll();
				}
			} catch (Exception ex) {
				// Network and parse failures end here, so a failed refresh leaves the stored token
				// unchanged.
				ex.printStackTrace();
			}
		}
	}
}
