/*
 * Runnable for the end of startup loading. It does nothing if the activity reference is cleared,
 * opens login and finishes the owner when offline, and otherwise opens the main screen.
 */
package com.sytalor.im.ui;

import android.app.Activity;

import com.sytalor.im.util.ActivityNavigator;

/**
 * 数据加载完成后跳转
 * 
 */
class CoverpageJumpRunnable implements Runnable {
	final CoverpageActivity.InitTask parent;

	CoverpageJumpRunnable(CoverpageActivity.InitTask parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		Activity act = parent.activityRef.get();
		if (act != null) {
			if (!parent.isOnline) {
				ActivityNavigator.openLogin(act);
				parent.owner.finish();
			} else {
				ActivityNavigator.openMainAndFinish(act);
			}
		}
	}
}
