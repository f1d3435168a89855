package com.sytalor.im.view;

import android.view.View;

/**
 * When the system bars come back (the user touched a full-screen video), the controls are shown
 * with them.
 */
class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {

	final IMVideoView owner;

	SystemUiListener(IMVideoView owner) {
		this.owner = owner;
	}

	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
			owner.setControlsVisible(true);
		}
	}
}
