/*
 * Receives feedback sync callbacks. After the user's replies are sent, the feedback list is
 * redrawn; developer replies trigger no action here.
 */
package com.sytalor.im.ui;

import java.util.List;

class FeedbackDataListener implements com.umeng.fb.model.Conversation.SyncListener {
	
	final NewFeedbackActivity activity;
	
	FeedbackDataListener(NewFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceiveDevReply(List<com.umeng.fb.model.DevReply> topics) {
	}
	
	@Override
	public void onSendUserReply(List<com.umeng.fb.model.Reply> replies) {
		activity.feedbackAdapter.notifyDataSetChanged();
	}
	
}
