/*
 * Sends the trimmed feedback text through the feedback helper, clears the input, refreshes the
 * list and hides the keyboard.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FeedbackSendListener implements View.OnClickListener {
	
	final NewFeedbackActivity activity;
	
	FeedbackSendListener(NewFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		String content = activity.inputEdit.getEditableText().toString()
				.trim();
		// Input that is blank after trimming is ignored, and the text stays in the box.
		if (!TextUtils.isEmpty(content)) {
			activity.inputEdit.getEditableText().clear();
			activity.feedbackHelper.addUserReply(content);
			activity.refreshList();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getSystemService may return null, so the keyboard is hidden only when a manager
			// exists.
			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
			}
		}
	}
	
}
