// Stand-in for com.umeng.fb.FeedbackAgent of the Umeng feedback SDK.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for Umeng feedback's FeedbackAgent (com.umeng.fb), which no registry serves. It hands
 * out the one default conversation, kept on the device (see Conversation).
 */
public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Conversation getDefaultConversation() {
		return Conversation.getDefault(context);
	}

	/** Syncs the default conversation without a listener. */
	public void sync() {
		getDefaultConversation().sync(null);
	}
}
