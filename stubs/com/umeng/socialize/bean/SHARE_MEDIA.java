// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng social share SDK.
package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng social's SHARE_MEDIA (com.umeng.socialize.bean), which no registry serves:
 * the share platforms the app names.
 */
public enum SHARE_MEDIA {
	WEIXIN,
	WEIXIN_CIRCLE,
	QQ,
	QZONE
}
