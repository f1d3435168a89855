/*
 * First UI-thread step of ClearCacheTask: opens the activity's progress dialog and stores it on
 * the task so ClearCacheDoneRunnable can dismiss it.
 */
package com.sytalor.im.classes;

class ShowClearProgressRunnable implements Runnable {
	final ClearCacheTask task;
	
	ShowClearProgressRunnable(ClearCacheTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		task.progressDialog = task.clearCacheListener.profile.activity.showProgressDialog("\u5220\u9664\u4e2d...", null);
	}
}
