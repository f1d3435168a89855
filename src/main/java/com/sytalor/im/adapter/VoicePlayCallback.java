/*
 * Starts playback once the sound cache reports that the voice file is ready. It plays the file
 * through the shared VoicePlayer with the attachment's duration and first installs a listener that
 * counts this row's label down. The label and attachment it holds are what that listener reads.
 */
package com.sytalor.im.adapter;

import android.widget.TextView;

import com.sytalor.im.cache.SoundCache;
import com.sytalor.im.connection.VoicePlayer;
import com.sytalor.im.model.AttachmentItem;

class VoicePlayCallback implements SoundCache.FileReadyListener {

	final ClassFeedAdapter.AttachmentClickListener clickListener;
	final TextView durationView;
	final AttachmentItem attachment;

	@Override
	public void onFileReady(String path) {
		VoicePlayer voicePlayer = VoicePlayer.getInstance();
		voicePlayer.setListener(new VoicePlaybackListener(this));
		voicePlayer.play(path, attachment.duration);
	}

	VoicePlayCallback(
			ClassFeedAdapter.AttachmentClickListener attachmentClickListener,
			TextView textView, AttachmentItem attachment) {
		this.clickListener = attachmentClickListener;
		this.durationView = textView;
		this.attachment = attachment;
	}

}
