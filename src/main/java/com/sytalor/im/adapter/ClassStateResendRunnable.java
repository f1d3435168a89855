/*
 * Runs on the UI thread once a resend is prepared: it starts the class-state upload for the stored
 * item with type 1, then refreshes the feed adapter.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.util.ActivityNavigator;

class ClassStateResendRunnable implements Runnable {

	final ClassStateResendTask parent;
	final UploadClassStateItem item;

	@Override
	public void run() {
		ActivityNavigator.startUploadClassStateWithType(item, 1);
		parent.parent.adapter.notifyDataSetChanged();
	}
	
	ClassStateResendRunnable(ClassStateResendTask task, UploadClassStateItem item) {
		parent = task;
		this.item = item;
	}

}
