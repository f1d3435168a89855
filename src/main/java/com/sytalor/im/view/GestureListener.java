package com.sytalor.im.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A tap on the video shows or hides its controls.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {

	final IMVideoView owner;

	GestureListener(IMVideoView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Taking the down event is what lets the detector see the rest of the tap.
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		owner.setControlsVisible(!owner.controlsVisible);
		return true;
	}
}
