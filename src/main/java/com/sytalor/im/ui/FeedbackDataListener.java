package com.sytalor.im.ui;

import java.util.List;

/**
 * Refreshes the feedback list when a callback arrives.
 */
class FeedbackDataListener implements com.umeng.fb.a.b_2.c_2 {
	
	final NewFeedbackActivity activity;
	
	FeedbackDataListener(NewFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void b(List<com.umeng.fb.a.d_2> topics) {
	}
	
	@Override
	public void a(List<com.umeng.fb.a.e> replies) {
		// The list passed in is not read. The adapter reloads its own data.
		activity.feedbackAdapter.notifyDataSetChanged();
	}
	
}
