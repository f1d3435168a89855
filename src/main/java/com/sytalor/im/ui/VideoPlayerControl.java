package com.sytalor.im.ui;

/**
 * Forwards playback calls to the activity's video view.
 */
class VideoPlayerControl extends android.support.v4.media.q {
	
	final IMVideoShowActivity activity;
	
	VideoPlayerControl(IMVideoShowActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a() {
		// The loading indicator is hidden before playback starts.
		activity.setLoadingVisible(false);
		activity.videoView.start();
	}
	
	@Override
	public void c() {
		activity.videoView.pause();
	}
	
	@Override
	public void b() {
		activity.videoView.pause();
	}
	
	@Override
	public long d() {
		return activity.videoView.getDuration();
	}
	
	@Override
	public long e() {
		return activity.videoView.getCurrentPosition();
	}
	
	@Override
	public void a(long position) {
		// Positions above Integer.MAX_VALUE milliseconds wrap when cast to int.
		activity.videoView.seekTo((int) position);
	}
	
	@Override
	public boolean f() {
		return activity.videoView.isPlaying();
	}
	
	@Override
	public int g() {
		return activity.videoView.getBufferPercentage();
	}
	
	@Override
	public int h() {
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
