/*
 * Prepares a chat image without recompressing: it decodes a sampled preview, copies the original
 * file into BitmapCache under key and key plus suffix, sets the message content to key and posts
 * the preview to the view.
 */
package com.sytalor.im.view;

import android.graphics.Bitmap;

import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.IoUtils;

import java.io.File;

class SaveThumbnailTask extends BaseTask {

	final IMMsgImageView view;
	final File file;
	final int size;
	final String key;
	final String suffix;
	final IMMessage message;

	SaveThumbnailTask(IMMsgImageView view, File file, int size, String key,
			String suffix, IMMessage message) {
		this.view = view;
		this.file = file;
		this.size = size;
		this.key = key;
		this.suffix = suffix;
		this.message = message;
	}

	@Override
	public void execute() {
		Bitmap bitmap = ImageUtils.decodeFileSampled(file.getPath(), size, size);
		// The copies and the content update happen even when the decode returns null; only the
		// preview is skipped.
		IoUtils.copyFile(file, BitmapCache.getInstance().getFile(key));
		IoUtils.copyFile(file,
				BitmapCache.getInstance().getFile(key + suffix));
		message.setContent(key);
		if (bitmap != null) {
			view.post(new SetBitmapRunnable(this, bitmap));
		}
	}

}
