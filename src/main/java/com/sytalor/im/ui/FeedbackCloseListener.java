/*
 * The close button finishes the feedback screen.
 */
package com.sytalor.im.ui;

import android.view.View;

class FeedbackCloseListener implements View.OnClickListener {
	
	final NewFeedbackActivity activity;
	
	FeedbackCloseListener(NewFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
	
}
