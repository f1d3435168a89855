/*
 * UI-thread step posted by StatsLoadTask; it redraws score, coin and level icons from the
 * just-saved preferences.
 */
package com.sytalor.im.classes;

class StatsRefreshRunnable implements Runnable {
	final StatsLoadTask statsTask;
	
	StatsRefreshRunnable(StatsLoadTask task) {
		this.statsTask = task;
	}
	
	@Override
	public void run() {
		statsTask.profile.refreshLevelIcons();
	}
}
