/*
 * Makes ChatPageActivity's operation layout visible when run; as with any Android view change, it
 * must run on the UI thread.
 */
package com.sytalor.im.ui;

import android.view.View;

class ShowLoadingRunnable implements Runnable {

	final ChatPageActivity activity;
	
	
	ShowLoadingRunnable(ChatPageActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.operLayout.setVisibility(View.VISIBLE);
	}

}
