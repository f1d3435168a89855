/*
 * Runnable that puts the pull-to-refresh list into its refreshing state, unless the activity is
 * finishing.
 */
package com.sytalor.im.ui;

// 开始刷新
class ClassStateStopRefreshRunnable implements Runnable {
	final ClassStateActivityOld activity;

	ClassStateStopRefreshRunnable(ClassStateActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.pullListView.setRefreshing();
		}
	}
}
