/*
 * Receives the upload result for one video message. On success it re-enables the view and starts
 * SendVideoTask to send and store the message. On error it only shows a toast and leaves the view
 * alone. Progress reports are ignored.
 */
package com.sytalor.im.view;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;

import org.json.JSONObject;

class VideoUploadListener implements ResultListener {

	final IMVideoImageView view;
	final IMMessage message;

	VideoUploadListener(IMVideoImageView view, IMMessage message) {
		this.view = view;
		this.message = message;
	}

	@Override
	public void onSuccess(JSONObject resp) {
		view.setEnabled(true);
		new SendVideoTask(this).start();
	}

	@Override
	public void onProgress(String msg, double progress) {
	}

	@Override
	public void onError(Exception error) {
		ActivityNavigator.showToast(R.string.update_fail);
	}
}
