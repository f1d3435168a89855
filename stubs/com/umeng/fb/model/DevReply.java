// Stand-in for com.umeng.fb.model.DevReply of the Umeng feedback SDK.
package com.umeng.fb.model;

import java.util.Date;

/**
 * Stand-in for Umeng feedback's DevReply (com.umeng.fb.model), which no registry serves: a reply
 * from the developer. There is no developer side here, so none is ever received.
 */
public class DevReply extends Reply {

	DevReply(String content, Date datetime) {
		super(content, datetime);
	}
}
