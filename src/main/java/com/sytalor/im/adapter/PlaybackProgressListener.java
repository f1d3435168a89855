/*
 * Updates a duration label during voice playback. Each tick shows the seconds left with an " S"
 * suffix, so a tick of 7 reads "7 S", and completion restores the attachment's full duration. A
 * null label makes both callbacks do nothing.
 */
package com.sytalor.im.adapter;

import android.widget.TextView;

import com.sytalor.im.connection.VoicePlayer;
import com.sytalor.im.model.AttachmentItem;

class PlaybackProgressListener implements VoicePlayer.PlayListener {

	final ClassFeedAdapter.AttachmentClickListener clickListener;
	final TextView durationView;
	final AttachmentItem attachment;

	@Override
	public void onTick(int timeLeft) {
		if (durationView != null) {
			durationView.setText(timeLeft + " S");
		}
	}

	@Override
	public void onComplete() {
		if (durationView != null) {
			durationView.setText(attachment.duration + " S");
		}
	}

	PlaybackProgressListener(
			ClassFeedAdapter.AttachmentClickListener attachmentClickListener,
			TextView textView, AttachmentItem attachment) {
		this.clickListener = attachmentClickListener;
		this.durationView = textView;
		this.attachment = attachment;
	}

}
