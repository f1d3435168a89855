/*
 * Starts a fresh upload of the post's compressed file under its remote name, reusing the same
 * callback, unless IMPublishImageView.busy is set.
 */
package com.sytalor.im.view;

import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.UploadTask;

class RetryUploadRunnable implements Runnable {

	final IMPublishImageView.PublishTask holder;

	RetryUploadRunnable(IMPublishImageView.PublishTask holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		if(!IMPublishImageView.busy){
			TaskExecutor.execute(new UploadTask(holder.compressedFile, holder.name, null, holder.uploadCallback), new Integer[0]);
		}
	}
}
