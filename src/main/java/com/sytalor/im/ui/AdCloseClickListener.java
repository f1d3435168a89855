package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

/**
 * Closing the ad opens registration, then finishes this screen.
 */
class AdCloseClickListener implements View.OnClickListener {
	
	final AdActivity activity;
	
	AdCloseClickListener(AdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ActivityNavigator.openRegister(activity);
		activity.finish();
	}
	
}
