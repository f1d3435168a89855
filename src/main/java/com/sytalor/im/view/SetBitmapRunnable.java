/*
 * Posted by SaveThumbnailTask through view.post so the decoded preview is set on the UI thread
 * rather than the worker thread.
 */
package com.sytalor.im.view;

import android.graphics.Bitmap;

class SetBitmapRunnable implements Runnable {

	final SaveThumbnailTask task;
	final Bitmap bitmap;

	SetBitmapRunnable(SaveThumbnailTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		task.view.setImageBitmap(bitmap);
	}
}
