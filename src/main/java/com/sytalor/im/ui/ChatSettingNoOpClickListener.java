/*
 * Dialog button handler that ignores both the click and the button index, so pressing it has no
 * effect of its own.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class ChatSettingNoOpClickListener implements DialogInterface.OnClickListener {
	final ChatSettingActivity activity;

	ChatSettingNoOpClickListener(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// 不做操作
	}
}
