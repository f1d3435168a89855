/*
 * Opens the user info screen for the found teacher from the adapter's activity; TeacherContactTask
 * posts it to the UI thread.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.model.User;
import com.sytalor.im.util.ActivityNavigator;

class TeacherContactRunnable implements Runnable {

	final TeacherContactTask parent;
	final User user;

	@Override
	public void run() {
		 ActivityNavigator.openUserInfo(parent.parent.adapter.activity, user);
	}

	TeacherContactRunnable(TeacherContactTask task, User user) {
		this.parent = task;
		this.user = user;
	}

}
