// Stand-in for com.umeng.socialize.sso.QZoneSsoHandler of the Umeng social share SDK.
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * Stand-in for Umeng social's QZoneSsoHandler (com.umeng.socialize.sso), which no registry
 * serves: the QZone platform handler. Without the QQ app there is nothing to hand a share to, so
 * adding it to the SDK changes nothing.
 */
public class QZoneSsoHandler {

	private final String appId;
	private final String appKey;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
	}
}
