// Stand-in for com.umeng.socialize.sso.UMQQSsoHandler of the Umeng social share SDK.
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng social's UMQQSsoHandler (com.umeng.socialize.sso), which no registry
 * serves: the QQ platform handler. Without the QQ app there is nothing to hand a share to, so
 * adding it to the SDK changes nothing.
 */
public class UMQQSsoHandler {

	private final String appId;
	private final String appKey;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
	}
}
