/*
 * Last UI-thread step of ClearCacheTask: it dismisses the progress dialog that
 * ShowClearProgressRunnable stored on the task, when one was stored, and then shows a completion
 * toast.
 */
package com.sytalor.im.classes;

import com.sytalor.im.util.ActivityNavigator;

class ClearCacheDoneRunnable implements Runnable {
	final ClearCacheTask task;
	
	ClearCacheDoneRunnable(ClearCacheTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (task.progressDialog != null) {
			task.clearCacheListener.profile.activity.dismissDialog(task.progressDialog);
		}
		ActivityNavigator.showToast("\u5df2\u6210\u529f\u6e05\u7a7a\u7f13\u5b58");
	}
}
