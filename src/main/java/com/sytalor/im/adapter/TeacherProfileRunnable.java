/*
 * Opens the user info screen for the found teacher from the adapter's activity; TeacherProfileTask
 * posts it to the UI thread.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.model.User;
import com.sytalor.im.util.ActivityNavigator;

class TeacherProfileRunnable implements Runnable {

	final TeacherProfileTask parent;
	final User user;

	@Override
	public void run() {
		ActivityNavigator.openUserInfo(parent.parent.adapter.activity, user);
	}

	TeacherProfileRunnable(TeacherProfileTask task, User user) {
		this.parent = task;
		this.user = user;
	}

}
