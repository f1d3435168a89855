/*
 * Copies the long-pressed status text to the clipboard and shows a toast.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.util.ActivityNavigator;

class ParentStateCopyListener implements DialogInterface.OnClickListener {
	
	final ParentStateItemLongClickListener listener;
	
	final ClassState item;
	
	ParentStateCopyListener(ParentStateItemLongClickListener listener, ClassState item) {
		this.listener = listener;
		this.item = item;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 复制到剪贴板
		ClipboardManager clip = (ClipboardManager) listener.activity
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The legacy android.text.ClipboardManager is used; it stores plain text.
		clip.setText(item.getContent());
		ActivityNavigator.showToast("已将内容复制到粘贴板上");
	}
	
}
