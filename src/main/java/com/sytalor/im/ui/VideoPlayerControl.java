/*
 * Connects media transport controls to the activity's video view. Each callback is passed on to
 * the view.
 */
package com.sytalor.im.ui;

import android.support.v4.media.TransportMediator;

class VideoPlayerControl extends android.support.v4.media.TransportPerformer {
	
	final IMVideoShowActivity activity;
	
	VideoPlayerControl(IMVideoShowActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onStart() {
		// The loading indicator is hidden before playback starts.
		activity.setLoadingVisible(false);
		activity.videoView.start();
	}
	
	@Override
	public void onStop() {
		// Stop only pauses the view, the same as onPause, so the position is kept.
		activity.videoView.pause();
	}
	
	@Override
	public void onPause() {
		activity.videoView.pause();
	}
	
	@Override
	public long onGetDuration() {
		return activity.videoView.getDuration();
	}
	
	@Override
	public long onGetCurrentPosition() {
		return activity.videoView.getCurrentPosition();
	}
	
	@Override
	public void onSeekTo(long position) {
		// The position in milliseconds is cast to int to fit VideoView.seekTo.
		activity.videoView.seekTo((int) position);
	}
	
	@Override
	public boolean onIsPlaying() {
		return activity.videoView.isPlaying();
	}
	
	@Override
	public int onGetBufferPercentage() {
		return activity.videoView.getBufferPercentage();
	}
	
	@Override
	public int onGetTransportControlFlags() {
		// Play, play/pause and stop are always set. For example, a view that can pause and seek
		// forward gives 4|8|32|16|64 = 124.
		int supportedOps = TransportMediator.FLAG_KEY_MEDIA_PLAY | TransportMediator.FLAG_KEY_MEDIA_PLAY_PAUSE
				| TransportMediator.FLAG_KEY_MEDIA_STOP;
		if (activity.videoView.canPause())
			supportedOps |= TransportMediator.FLAG_KEY_MEDIA_PAUSE;
		if (activity.videoView.canSeekBackward())
			supportedOps |= TransportMediator.FLAG_KEY_MEDIA_REWIND;
		if (activity.videoView.canSeekForward())
			supportedOps |= TransportMediator.FLAG_KEY_MEDIA_FAST_FORWARD;
		return supportedOps;
	}
	
}
