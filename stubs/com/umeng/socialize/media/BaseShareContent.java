// Stand-in for com.umeng.socialize.media.BaseShareContent of the Umeng social share SDK.
package com.umeng.socialize.media;

/**
 * Stand-in for Umeng social's BaseShareContent (com.umeng.socialize.media), which no registry
 * serves: the per-platform share content.
 */
public abstract class BaseShareContent implements UMediaObject {

	private String title;
	private String shareContent;
	private String targetUrl;
	private UMImage shareImage;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.shareContent = content;
	}

	public void setTargetUrl(String url) {
		this.targetUrl = url;
	}

	public void setShareImage(UMImage image) {
		this.shareImage = image;
	}

	public String getTitle() {
		return title;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getShareImage() {
		return shareImage;
	}
}
