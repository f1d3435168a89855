// Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng social share SDK.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

/**
 * Stand-in for Umeng social's UMSocialService (com.umeng.socialize.controller), which no registry
 * serves. The SDK hands a share to the WeChat or QQ app; no such app exists here, so a share
 * always fails the way the SDK reports it: onStart at once, then onComplete with the SDK's
 * general error code 40002 (StatusCode.ST_CODE_ERROR) on the main thread after the call returns.
 */
public class UMSocialService {

	/** The SDK's StatusCode.ST_CODE_ERROR. */
	private static final int ST_CODE_ERROR = 40002;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMediaObject shareMedia;

	UMSocialService(String descriptor) {
		this.entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		this.shareMedia = media;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		if (listener == null) {
			return;
		}
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ST_CODE_ERROR, entity);
			}
		});
	}
}
