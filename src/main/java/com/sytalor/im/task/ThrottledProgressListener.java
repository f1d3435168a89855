package com.sytalor.im.task;

import com.qiniu.android.storage.UpProgressHandler;

/**
 * Forwards upload progress to the owning task's listener. Any value lower than the last one
 * forwarded is ignored, so progress never goes backwards; equal values pass.
 */
class ThrottledProgressListener implements UpProgressHandler {
	final UploadTask owner;
	double lastProgress;

	ThrottledProgressListener(UploadTask owner) {
		this.owner = owner;
		this.lastProgress = 0;
	}

	@Override
	public void progress(String key, double progress) {
		if (progress >= lastProgress && owner.listener != null) {
			owner.listener.onProgress(key, progress);
			lastProgress = progress;
		}
	}
}
