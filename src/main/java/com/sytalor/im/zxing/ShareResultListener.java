/*
 * Reports the outcome of a social share as a toast: status code 200 counts as success and any
 * other code as failure; the start callback does nothing.
 */
package com.sytalor.im.zxing;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.sytalor.im.util.ActivityNavigator;

class ShareResultListener implements SocializeListeners.SnsPostListener {

	final EncodeActivity activity;

	ShareResultListener(EncodeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onComplete(SHARE_MEDIA shareMedia, int stCode, SocializeEntity socializeEntity) {
		if (stCode == 200) {
			ActivityNavigator.showToast("分享成功");
		} else {
			ActivityNavigator.showToast("分享失败");
		}
	}
}
