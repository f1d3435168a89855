/*
 * Handles a tap on one entry of a chat message's dialog menu. The entry is picked by comparing its
 * label in items against fixed strings, so items must hold those exact labels. The copy entry puts
 * the message content on the clipboard, and the two forward entries wrap the content in a
 * ShareItem and open either the new-chat share screen or the feed publishing screen.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 处理聊天菜单的监听器
 */
final class ChatMessageMenuListener implements DialogInterface.OnClickListener {

	final TextView textView;
	final ChatPageActivity activity;
	final String[] items;
	final IMMessage message;

	ChatMessageMenuListener(final String[] items, final ChatPageActivity activity, final IMMessage message,
			final TextView textView) {
		this.items = items;
		this.activity = activity;
		this.message = message;
		this.textView = textView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ShareItem item;
		if ("复制".equals(items[which])) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(message.getContent());
			ActivityNavigator.showToast("已将内容复制到粘贴板上");
		} else {
			// A ShareItem is built for any label other than copy, even one that matches neither
			// forward entry, in which case it is simply dropped.
			item = new ShareItem();
			String content = message.getContent();
			// Only text messages are shared as text; every other message type is shared as a chat
			// image with the same content string.
			if (message.getMsgType() == IMMessage.TYPE_TEXT) {
				item.shareType = ShareItem.TYPE_TEXT;
			} else {
				item.shareType = ShareItem.TYPE_CHAT_IMAGE;
			}
			item.shareContent = content;
			if ("转发给好友".equals(items[which])) {
				// 转发给好友
				ActivityNavigator.openCreateNewChatShare(activity, item);
			} else if ("转发到动态".equals(items[which])) {
				// 转发到动态
				ActivityNavigator.openPublishAllStateWithShare(activity, item);
			}
		}
		// 重新设置该TextView的链接点击处理
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
