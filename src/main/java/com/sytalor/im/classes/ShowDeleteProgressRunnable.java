/*
 * First UI-thread step of ClearMessagesTask: opens a progress dialog and stores it for
 * ClearMessagesDoneRunnable to dismiss.
 */
package com.sytalor.im.classes;

class ShowDeleteProgressRunnable implements Runnable {
	final ClearMessagesTask task;
	
	ShowDeleteProgressRunnable(ClearMessagesTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.progressDialog = task.listener.profile.activity.showProgressDialog("\u5220\u9664\u4e2d...", null);
	}
}
