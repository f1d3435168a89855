// Stand-in for com.umeng.fb.model.UserReply of the Umeng feedback SDK.
package com.umeng.fb.model;

import java.util.Date;

/**
 * Stand-in for Umeng feedback's UserReply (com.umeng.fb.model), which no registry serves: a reply
 * the user wrote.
 */
public class UserReply extends Reply {

	boolean synced;

	UserReply(String content, Date datetime, boolean synced) {
		super(content, datetime);
		this.synced = synced;
	}
}
