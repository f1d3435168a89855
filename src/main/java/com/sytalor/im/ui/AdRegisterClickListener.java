package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

/**
 * The register button opens registration, then finishes this screen.
 */
class AdRegisterClickListener implements View.OnClickListener {
	
	final AdActivity activity;
	
	AdRegisterClickListener(AdActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		ActivityNavigator.openRegister(activity);
		activity.finish();
	}
	
}
