/*
 * Relays voice recording events from VoiceRecordTouchListener into status text and sends finished
 * recordings. Start and moving back inside show sound_record_cancel, moving outside shows
 * sound_record_restart, and finish or stop restore sound_record_start.
 */
package com.sytalor.im.ui;

import android.widget.TextView;

final class VoiceRecordCallback implements VoiceRecordTouchListener.RecordCallback {
	
	final TextView statusView;
	
	final ChatPageActivity activity;
	
	VoiceRecordCallback(TextView statusView, ChatPageActivity activity) {
		this.statusView = statusView;
		this.activity = activity;
	}
	
	@Override
	public void onRecordStart() {
		statusView.setText(com.sytalor.im.R.string.sound_record_cancel);
	}
	
	@Override
	public void onRecordFinished(String file, String vid, int duration) {
		// Only the file path and duration are used; vid is ignored for voice.
		activity.sendVoice(file, duration);
		statusView.setText(com.sytalor.im.R.string.sound_record_start);
	}

	@Override
	public void onRecordMoveInside() {
		statusView.setText(com.sytalor.im.R.string.sound_record_cancel);
	}
	
	@Override
	public void onRecordMoveOutside() {
		statusView.setText(com.sytalor.im.R.string.sound_record_restart);
	}

	@Override
	public void onRecordStop() {
		statusView.setText(com.sytalor.im.R.string.sound_record_start);
	}

	/**
	 * Cancel-pending, tick and photo events do nothing for voice.
	 */
	@Override
	public void onRecordCancelPending() {
	}

	@Override
	public void onElapsedTick(int leftTimeSeconds) {
		
	}

	@Override
	public void onPhotoSaved(String url) {
		
	}
	
}
