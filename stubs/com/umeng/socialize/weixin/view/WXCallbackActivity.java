// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng social share SDK.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Umeng social's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
 * registry serves. The SDK's screen receives the WeChat app's answer to a share and closes; no
 * WeChat app exists here to answer, so it closes at once.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
