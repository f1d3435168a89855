/*
 * Keeps the voice view's time label in step with playback: each tick shows elapsed seconds such as
 * "3s", and completion puts back the full duration.
 */
package com.sytalor.im.view;

import com.sytalor.im.connection.VoicePlayer;

class SoundProgressCallback implements VoicePlayer.PlayListener {

	final SoundDownloadCallback holder;

	SoundProgressCallback(SoundDownloadCallback holder) {
		this.holder = holder;
	}

	@Override
	public void onTick(int seconds) {
		holder.view.playTimeView.setText(seconds + "s");
	}

	@Override
	public void onComplete() {
		holder.view.playTimeView.setText(holder.view.duration + "s");
	}
}
