package com.sytalor.im.task;

import com.d.a.c.o;

class ThrottledProgressListener implements o {
	final UploadTask owner;
	double lastProgress;

	ThrottledProgressListener(UploadTask owner) {
		this.owner = owner;
		this.lastProgress = 0;
	}

	@Override
	public void a(String progressType, double progress) {
		if (progress >= lastProgress && owner.listener != null) {
			owner.listener.onProgress(progressType, progress);
			lastProgress = progress;
		}
	}
}
