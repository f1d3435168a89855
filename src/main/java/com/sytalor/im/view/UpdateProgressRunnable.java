package com.sytalor.im.view;

/**
 * Updates the controller's time and progress bar once a second while the video plays with its
 * controls shown.
 */
class UpdateProgressRunnable implements Runnable {

	final IMVideoView owner;

	UpdateProgressRunnable(IMVideoView owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.controller != null) {
			owner.controller.updateProgress();
		}
		// scheduleProgress removes this runnable when the controls hide or playback pauses, so it
		// only goes on while both hold.
		if (owner.controlsVisible && !owner.paused) {
			owner.postDelayed(this, 1000);
		}
	}
}
