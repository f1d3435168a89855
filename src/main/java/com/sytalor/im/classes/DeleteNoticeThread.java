/*
 * Calls NoticeDao.deleteByFrom with the notice's sender on its own thread, so the database call
 * stays off the caller's thread; the listener is only stored.
 */
package com.sytalor.im.classes;

import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.Notice;

class DeleteNoticeThread extends Thread {

	final Notice notice;
	final NoticeDialogListener dialogListener;
	
	DeleteNoticeThread(NoticeDialogListener dialogListener, Notice notice) {
		this.dialogListener = dialogListener;
		this.notice = notice;
	}
	
	@Override
	public void run() {
		NoticeDao.deleteByFrom(notice.getFrom());
	}
	
}
