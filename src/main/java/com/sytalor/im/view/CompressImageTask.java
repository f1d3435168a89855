/*
 * Prepares a picked image for sending off the UI thread: it posts a sampled preview to the view,
 * writes a compressed copy into BitmapCache under the message key and a second copy under key plus
 * suffix, then posts UploadImageRunnable to upload the compressed file.
 */
package com.sytalor.im.view;

import android.graphics.Bitmap;

import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image2.ImageType;
import com.sytalor.im.sdk.image3.FileUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.IoUtils;

import java.io.File;

class CompressImageTask extends BaseTask {

	final IMMsgSendImageView view;
	final File file;
	final int size;
	final IMMessage message;
	final String key;
	final String suffix;
	final String extraKey;

	/**
	 * key is the image URL, also used as the message content and cache key; extraKey is the
	 * remote file name the upload uses.
	 */
	CompressImageTask(IMMsgSendImageView view, File file, int size,
			IMMessage message, String key, String suffix, String extraKey) {
		this.view = view;
		this.file = file;
		this.size = size;
		this.message = message;
		this.key = key;
		this.suffix = suffix;
		this.extraKey = extraKey;
	}

	@Override
	public void execute() {
		Bitmap bitmap = ImageUtils.decodeFileSampled(file.getPath(), size, size);
		// The content is set to key even when decoding fails, before any other step.
		message.setContent(key);
		if (bitmap != null) {
			view.post(new SetSendImageRunnable(this, bitmap));
			ImageType type = ImageType.fromBytes(FileUtil.readFileHeader(file));
			File compressedFile = BitmapCache.getInstance().getFile(key);
			File cacheFile = BitmapCache.getInstance().getFile(key + suffix);
			// GIFs are copied byte for byte so the animation survives; other types are re-encoded
			// from an 800 by 800 sampled decode in their detected format.
			if (type == ImageType.GIF) {
				IoUtils.copyFile(file, compressedFile);
			} else {
				BitmapCache.saveBitmapToFile(compressedFile,
						ImageUtils.decodeFileSampled(file.getPath(), 800, 800), type);
			}
			IoUtils.copyFile(compressedFile, cacheFile);
			// Progress 10 marks the end of compression, before the upload starts.
			view.progressBar.setProgress(10);
			view.post(new UploadImageRunnable(this, compressedFile));
		}
	}
}
