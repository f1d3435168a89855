package com.sytalor.im.classes;

import com.sytalor.im.connection.NoticeManager;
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
		NoticeManager.getNoticeCount(notice.getFrom());
	}
	
}
