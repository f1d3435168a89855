package com.sytalor.im.ui;

/**
 * Forwards playback calls to the activity's video view.
 */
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
		// Positions above Integer.MAX_VALUE milliseconds wrap when cast to int.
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
		// Bits 4, 8 and 32 are always set. For example, a view that can pause and seek forward
		// gives 4|8|32|16|64 = 124.
		int supportedOps = 4 | 8 | 32;
		if (activity.videoView.canPause())
			supportedOps |= 16;
		if (activity.videoView.canSeekBackward())
			supportedOps |= 2;
		if (activity.videoView.canSeekForward())
			supportedOps |= 64;
		return supportedOps;
	}
	
}
