// Stand-in for com.tencent.connect.common.AssistActivity of the QQ open SDK (used by Umeng social's QQ and QZone handlers).
package com.tencent.connect.common;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Stand-in for the QQ open SDK's AssistActivity, which no registry serves. The SDK's screen
 * receives the QQ app's answer to a share ("platform" and "errcode", see UMSocialService), hands
 * it to the share's listener and closes.
 */
public class AssistActivity extends Activity {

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
