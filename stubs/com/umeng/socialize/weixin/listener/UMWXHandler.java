// Stand-in for com.umeng.socialize.weixin.listener.UMWXHandler of the Umeng social share SDK.
package com.umeng.socialize.weixin.listener;

import android.content.Context;

/**
 * Stand-in for Umeng social's UMWXHandler (com.umeng.socialize.weixin.listener), which no
 * registry serves: the WeChat (or, set to circle, WeChat moments) platform handler. Without the WeChat app there is nothing to hand
 * a share to, so adding it to the SDK changes nothing.
 */
public class UMWXHandler {

	private final String appId;
	private final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}
