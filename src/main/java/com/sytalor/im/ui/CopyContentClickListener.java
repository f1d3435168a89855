/*
 * Copy menu handler that puts the long-pressed state's content on the system clipboard and
 * confirms with a toast. The menu holds a single item, so which is not checked. The long-press
 * handler builds this menu only when the content is non-empty.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 复制内容点击事件监听器
 * 
 */
class CopyContentClickListener implements DialogInterface.OnClickListener {
	final ClassStateItemLongClickListener parent;
	final ClassState state;

	CopyContentClickListener(ClassStateItemLongClickListener parent, ClassState state) {
		this.parent = parent;
		this.state = state;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 获取系统剪贴板
		ClipboardManager clipboard = (ClipboardManager) parent.activity.getSystemService(Context.CLIPBOARD_SERVICE);

		// 复制
		clipboard.setText(state.getContent());
		ActivityNavigator.showToast("已将内容复制到粘贴板上");
	}
}
