/*
 * Posted by CompressImageTask to start the upload of the compressed file under extraKey, with a
 * new SendCallback on the view that carries the file, message and name for the send step.
 */
package com.sytalor.im.view;

import java.io.File;

import com.sytalor.im.task.UploadTask;

class UploadImageRunnable implements Runnable {

	final CompressImageTask task;
	final File file;

	UploadImageRunnable(CompressImageTask task, File file) {
		this.task = task;
		this.file = file;
	}

	@Override
	public void run() {
		new UploadTask(file, task.extraKey, null,
				task.view.new SendCallback(file, task.message, task.extraKey))
				.execute(new Integer[0]);
	}
}
