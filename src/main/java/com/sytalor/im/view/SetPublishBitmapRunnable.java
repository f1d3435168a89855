/*
 * Posted by PublishImageTask to set the rounded bitmap on the UI thread; it is dropped while
 * IMPublishImageView.busy is set.
 */
package com.sytalor.im.view;

import android.graphics.Bitmap;

class SetPublishBitmapRunnable implements Runnable {

	final PublishImageTask task;
	final Bitmap bitmap;

	SetPublishBitmapRunnable(PublishImageTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (!IMPublishImageView.busy) {
			task.view.imageView.setImageBitmap(bitmap);
		}
	}
}
