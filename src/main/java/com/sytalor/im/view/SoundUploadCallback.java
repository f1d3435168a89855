/*
 * Handles the voice upload result: success re-enables the view and starts SendSoundMessageTask,
 * and progress is ignored.
 */
package com.sytalor.im.view;

import com.sytalor.im.R;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;

import org.json.JSONObject;

class SoundUploadCallback implements ResultListener {

	final IMSoundImageView view;
	final IMMessage message;

	SoundUploadCallback(IMSoundImageView view, IMMessage message) {
		this.view = view;
		this.message = message;
	}

	@Override
	public void onProgress(String key, double percent) {
	}

	@Override
	public void onSuccess(JSONObject json) {
		view.setEnabled(true);
		new SendSoundMessageTask(this).start();
	}

	@Override
	public void onError(Exception e) {
		// A failure shows the update_fail string and neither re-enables the view nor sends the
		// message.
		ActivityNavigator.showToast(R.string.update_fail);
	}
}
