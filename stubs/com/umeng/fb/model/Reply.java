// Stand-in for com.umeng.fb.model.Reply of the Umeng feedback SDK.
package com.umeng.fb.model;

import java.util.Date;

/**
 * Stand-in for Umeng feedback's Reply (com.umeng.fb.model), which no registry serves: one entry
 * of a feedback conversation, either the user's (UserReply) or the developer's (DevReply).
 */
public abstract class Reply {

	protected final String content;
	protected final Date datetime;

	Reply(String content, Date datetime) {
		this.content = content;
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	public Date getDatetime() {
		return datetime;
	}
}
