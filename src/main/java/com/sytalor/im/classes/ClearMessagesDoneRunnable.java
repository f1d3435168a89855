/*
 * Last UI-thread step of ClearMessagesTask: it dismisses the progress dialog recorded by
 * ShowDeleteProgressRunnable, when one was recorded, and then shows a completion toast.
 */
package com.sytalor.im.classes;

import com.sytalor.im.util.ActivityNavigator;

class ClearMessagesDoneRunnable implements Runnable {
	final ClearMessagesTask task;
	
	ClearMessagesDoneRunnable(ClearMessagesTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (task.progressDialog != null) {
			task.listener.profile.activity.dismissDialog(task.progressDialog);
		}
		ActivityNavigator.showToast("\u5df2\u6210\u529f\u5220\u9664\u6240\u6709\u804a\u5929\u8bb0\u5f55");
	}
}
