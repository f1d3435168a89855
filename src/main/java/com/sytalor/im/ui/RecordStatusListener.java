/*
 * Turns video recorder callbacks into status prompts and chat actions. The status label moves
 * between the start, cancel and restart prompts as recording starts, the finger moves in or out,
 * and recording stops or finishes. A finished clip with a positive duration is sent to the chat
 * activity as video, and a saved photo is sent as an image. Elapsed-time ticks and pending cancels
 * are ignored.
 */
package com.sytalor.im.ui;

import android.util.Log;
import android.widget.TextView;

import com.sytalor.im.R;

final class RecordStatusListener implements VoiceRecordTouchListener.RecordCallback {

	final TextView statusView;

	final ChatPageActivity activity;

	RecordStatusListener(TextView statusView, ChatPageActivity activity) {
		this.statusView = statusView;
		this.activity = activity;
	}

	@Override
	public void onRecordStart() {
		statusView.setText(R.string.video_record_cancel);
	}

	@Override
	public void onElapsedTick(int elapsedSeconds) {

	}

	@Override
	public void onRecordCancelPending() {

	}

	@Override
	public void onRecordMoveInside() {
		statusView.setText(R.string.video_record_cancel);
	}

	@Override
	public void onRecordFinished(String path, String thumbFilePath, int videoRecordedTime) {
		// A zero or negative duration is only logged, yet the label still resets to the start
		// prompt below.
		if (videoRecordedTime > 0) {
			activity.sendVideo(path, thumbFilePath, videoRecordedTime);
		} else {
			Log.w("SYTALOR", "record time too short");
		}
		statusView.setText(R.string.video_record_start);
	}

	@Override
	public void onRecordMoveOutside() {
		statusView.setText(R.string.video_record_restart);
	}

	@Override
	public void onRecordStop() {
		statusView.setText(R.string.video_record_start);
	}

	@Override
	public void onPhotoSaved(String file) {
		activity.sendImage(file);
	}
}
