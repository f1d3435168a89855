/*
 * Dialog button handler that closes the chat settings screen, then sets the exit animation so the
 * screen slides out to the right while the one beneath stays put.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.R;

class ChatSettingFinishClickListener implements DialogInterface.OnClickListener {
	final ChatSettingActivity activity;

	ChatSettingFinishClickListener(ChatSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.finish();
		activity.overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}
}
