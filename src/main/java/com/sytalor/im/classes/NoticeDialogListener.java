/*
 * Whichever dialog item is picked, removes the long-pressed notice from the adapter and deletes it
 * from storage on a DeleteNoticeThread.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;

import com.sytalor.im.model.Notice;

class NoticeDialogListener implements DialogInterface.OnClickListener {

	final int position;
	final RecentFragment fragment;
	
	NoticeDialogListener(RecentFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The item is read before removeItem, because removal shifts the later positions.
		Notice item = (Notice) fragment.adapter.getItem(position);
		fragment.adapter.removeItem(position);
		new DeleteNoticeThread(this, item).start();
	}
	
}
