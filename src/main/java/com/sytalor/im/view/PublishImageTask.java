/*
 * Loads an image chosen for a post off the UI thread: it decodes a sampled bitmap, rounds its
 * corners and posts it to the view, then hands the source file and two BitmapCache targets to the
 * view's compress queue together with the detected image type.
 */
package com.sytalor.im.view;

import android.graphics.Bitmap;

import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image.RoundedRectImageHandler;
import com.sytalor.im.sdk.image2.ImageType;
import com.sytalor.im.sdk.image3.FileUtil;
import com.sytalor.im.sdk.image3.ImageUtils;

import java.io.File;

class PublishImageTask extends BaseTask {

	final IMPublishImageView view;
	final File file;
	final int size;
	final String sizeSuffix;
	final String remoteName;

	PublishImageTask(IMPublishImageView view, File file, int size,
			String sizeSuffix, String remoteName) {
		this.view = view;
		this.file = file;
		this.size = size;
		this.sizeSuffix = sizeSuffix;
		this.remoteName = remoteName;
	}

	@Override
	public void execute() {
		Bitmap bitmap = ImageUtils.decodeFileSampled(file.getPath(), size, size);
		if (bitmap != null) {
			Bitmap roundedBitmap = RoundedRectImageHandler
					.roundCorners(bitmap);
			// roundCorners may return the same bitmap; only a separate source is recycled, since
			// recycling the returned one would break the bitmap about to be shown.
			if (bitmap != roundedBitmap) {
				bitmap.recycle();
			}
			view.post(new SetPublishBitmapRunnable(this, roundedBitmap));

			ImageType type = ImageType.fromBytes(FileUtil.readFileHeader(file));
			// Cache files are named from view.imageUrl, the second with sizeSuffix appended;
			// remoteName is passed on to enqueueCompress instead.
			File compressedFile = BitmapCache.getInstance().getFile(view.imageUrl);
			File cacheFile = BitmapCache.getInstance().getFile(view.imageUrl + sizeSuffix);
			view.enqueueCompress(remoteName, file, compressedFile, cacheFile, type);
		}
	}
}
