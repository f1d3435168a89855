// Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity of the Umeng social share SDK.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Stand-in for Umeng social's WXCallbackActivity (com.umeng.socialize.weixin.view), which no
 * registry serves. The SDK's screen receives the WeChat app's answer to a share ("platform" and
 * "errcode", see UMSocialService), hands it to the share's listener and closes.
 */
public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String platform = getIntent().getStringExtra("platform");
		if (platform != null) {
			UMSocialService.answer(SHARE_MEDIA.valueOf(platform), getIntent().getIntExtra("errcode", -1));
		}
		finish();
	}
}
