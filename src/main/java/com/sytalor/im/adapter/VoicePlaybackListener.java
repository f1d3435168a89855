/*
 * Relays voice playback progress to the label held by its VoicePlayCallback. A tick of 5 shows "5
 * S", and completion shows the attachment's full duration; a null label is skipped.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.connection.VoicePlayer;

class VoicePlaybackListener implements VoicePlayer.PlayListener {

	final VoicePlayCallback parent;

	VoicePlaybackListener(VoicePlayCallback voicePlayCallback) {
		this.parent = voicePlayCallback;
	}

	@Override
	public void onTick(int timeLeft) {
		if (parent.durationView != null) {
			parent.durationView.setText(timeLeft + " S");
		}
	}

	@Override
	public void onComplete() {
		if (parent.durationView != null) {
			parent.durationView.setText(parent.attachment.duration+" S");
		}
	}

}
