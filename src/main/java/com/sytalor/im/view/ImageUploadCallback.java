/*
 * Receives the result of a chat image upload: success clears the view's uploading flag, starts
 * SendImageTask with the server's JSON and restores full opacity, while failure only clears the
 * flag and prints the trace.
 */
package com.sytalor.im.view;

import com.sytalor.im.model.IMMessage;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ResultListener;

import java.io.File;

import org.json.JSONObject;

class ImageUploadCallback implements ResultListener {

	final IMMsgImageView view;
	final String fileName;
	final File file;
	final String suffix;
	final IMMessage message;

	ImageUploadCallback(IMMsgImageView view, String fileName, File file,
			String suffix, IMMessage message) {
		this.view = view;
		this.fileName = fileName;
		this.file = file;
		this.suffix = suffix;
		this.message = message;
	}

	/**
	 * Upload progress is not shown for chat images.
	 */
	@Override
	public void onProgress(String key, double percent) {
	}

	@Override
	public void onSuccess(JSONObject json) {
		this.view.uploading = false;
		new SendImageTask(this, json).start();
		TaskExecutor.setAlpha(view, 255);
	}

	@Override
	public void onError(Exception e) {
		this.view.uploading = false;
		e.printStackTrace();
	}
}
