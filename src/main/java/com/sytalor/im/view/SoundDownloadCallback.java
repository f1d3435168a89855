/*
 * Plays a voice message once its file is available, using the shared VoicePlayer with the view's
 * duration.
 */
package com.sytalor.im.view;

import com.sytalor.im.cache.SoundCache;
import com.sytalor.im.connection.VoicePlayer;

class SoundDownloadCallback implements SoundCache.FileReadyListener {

	final IMSoundImageView view;

	SoundDownloadCallback(IMSoundImageView view) {
		this.view = view;
	}

	@Override
	public void onFileReady(String path) {
		VoicePlayer player = VoicePlayer.getInstance();
		// The listener is installed before play, so ticks from this playback update this view's
		// label.
		player.setListener(new SoundProgressCallback(this));
		player.play(path, view.duration);
	}
}
