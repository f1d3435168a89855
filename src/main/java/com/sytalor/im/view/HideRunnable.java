/*
 * When run, hides the controls of the owning IMVideoView.
 */
package com.sytalor.im.view;

class HideRunnable implements Runnable {

	final IMVideoView owner;

	HideRunnable(IMVideoView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.setControlsVisible(false);
	}
}
