// Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng social share SDK.
package com.umeng.socialize.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng social's UMSocialService (com.umeng.socialize.controller), which no registry
 * serves. As the SDK does, a share goes to the platform's app: WeChat (com.tencent.mm) for
 * WEIXIN and WEIXIN_CIRCLE, QQ (com.tencent.mobileqq) for QQ and QZONE. onStart comes at once.
 * If that app is not installed, onComplete follows on the main thread with the SDK's general
 * error code 40002 (StatusCode.ST_CODE_ERROR). Otherwise the share is handed to the app as an
 * ACTION_SEND intent (subject = title, text = share text, extras "url", "image", "platform" and
 * "reply_to", the screen the app answers: the caller's wxapi.WXEntryActivity for WeChat, the QQ
 * SDK's AssistActivity for QQ). The app answers by starting that screen with "platform" and
 * "errcode" (0 = shared); {@link #answer} then tells the listener 200, or 40000
 * (StatusCode.ST_CODE_ERROR_CANCEL) for anything else.
 */
public class UMSocialService {

	/** The SDK's StatusCode.ST_CODE_ERROR. */
	private static final int ST_CODE_ERROR = 40002;
	/** The SDK's StatusCode.ST_CODE_SUCCESSED and ST_CODE_ERROR_CANCEL. */
	private static final int ST_CODE_SUCCESSED = 200, ST_CODE_ERROR_CANCEL = 40000;

	/** Shares handed to an app and not yet answered, by platform. */
	private static final Map<SHARE_MEDIA, Object[]> pending = new HashMap<SHARE_MEDIA, Object[]>();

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
		if (listener != null) {
			listener.onStart();
		}
		boolean weixin = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
		String app = weixin ? "com.tencent.mm" : "com.tencent.mobileqq";
		try {
			context.getPackageManager().getPackageInfo(app, 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (listener != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(platform, ST_CODE_ERROR, entity);
					}
				});
			}
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(app).setType("text/plain");
		if (shareMedia instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) shareMedia;
			intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
			intent.putExtra(Intent.EXTRA_TEXT, content.getShareContent() != null ? content.getShareContent() : shareContent);
			intent.putExtra("url", content.getTargetUrl());
			intent.putExtra("image", content.getShareImage() == null ? null : content.getShareImage().toUrl());
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		}
		intent.putExtra("platform", platform.name());
		intent.putExtra("reply_to", weixin ? new ComponentName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
				: new ComponentName(context, "com.tencent.connect.common.AssistActivity"));
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		synchronized (pending) {
			pending.put(platform, new Object[] {listener, entity});
		}
		context.startActivity(intent);
	}

	/** The platform's app answered a share (errcode 0 = shared): tells the waiting listener, if any. */
	public static void answer(SHARE_MEDIA platform, int errcode) {
		Object[] share;
		synchronized (pending) {
			share = pending.remove(platform);
		}
		if (share != null && share[0] != null) {
			((SocializeListeners.SnsPostListener) share[0]).onComplete(platform,
					errcode == 0 ? ST_CODE_SUCCESSED : ST_CODE_ERROR_CANCEL, (SocializeEntity) share[1]);
		}
	}
}
