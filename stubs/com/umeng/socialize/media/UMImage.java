// Stand-in for com.umeng.socialize.media.UMImage of the Umeng social share SDK.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for Umeng social's UMImage (com.umeng.socialize.media), which no registry serves: an
 * image to share, given as a bitmap or by its URL.
 */
public class UMImage implements UMediaObject {

	private final Bitmap bitmap;
	private final String url;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
		this.url = null;
	}

	public UMImage(Context context, String url) {
		this.bitmap = null;
		this.url = url;
	}

	/** The image's URL; null for a bitmap. */
	public String toUrl() {
		return url;
	}
}
