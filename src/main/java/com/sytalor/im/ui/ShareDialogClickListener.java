/*
 * Opens a chat with the chosen user carrying the shared item, then finishes the current screen.
 * The pressed index is ignored.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.User;
import com.sytalor.im.util.ActivityNavigator;

final class ShareDialogClickListener implements DialogInterface.OnClickListener {
	
	final BaseActivity activity;
	
	final User user;
	
	final ShareItem item;
	
	ShareDialogClickListener(BaseActivity activity, User user,
			ShareItem item) {
		this.activity = activity;
		this.user = user;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 打开聊天
		ActivityNavigator.openChatWithUserShare(activity, user,
				item);
		// 关闭当前Activity
		activity.finish();
	}
	
}
