/*
 * Posted by CompressImageTask so the sampled preview reaches the view's image on the UI thread.
 */
package com.sytalor.im.view;

import android.graphics.Bitmap;

class SetSendImageRunnable implements Runnable {

	final CompressImageTask task;
	final Bitmap bitmap;

	SetSendImageRunnable(CompressImageTask task, Bitmap bitmap) {
		this.task = task;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		task.view.imageView.setImageBitmap(bitmap);
	}
}
