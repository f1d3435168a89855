package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.view.IMMsgRelativeLayout;

/**
 * 软键盘弹出时关闭表情和更多面板, 并滚动到最新消息.
 */
class ChatPageKeyboardListener implements IMMsgRelativeLayout.SizeChangedListener {
	final ChatPageActivity activity;

	ChatPageKeyboardListener(ChatPageActivity activity) {
		this.activity = activity;
	}

	/**
	 * shown is true when the page got shorter, i.e. the keyboard came up. Its going down changes
	 * nothing.
	 */
	@Override
	public void onKeyboardChanged(boolean shown) {
		if (!shown) {
			return;
		}
		// The same state as after a tap on the keyboard button: no panel, expression button back.
		if (activity.operLayout.getVisibility() == View.VISIBLE) {
			activity.operLayout.setVisibility(View.GONE);
			activity.operLayout.removeAllViewsInLayout();
		}
		activity.sendExpressionBtn.setVisibility(View.VISIBLE);
		activity.sendMessageBtn.setVisibility(View.GONE);
		if (activity.messageAdapter != null && activity.messageAdapter.getCount() > 0) {
			activity.chatList.setSelection(activity.messageAdapter.getCount() - 1);
		}
	}
}
