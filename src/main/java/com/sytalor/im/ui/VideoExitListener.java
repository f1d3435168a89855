/*
 * On a video-view event, pauses playback only if it is still playing, then leaves the screen
 * through onBackPressed.
 */
package com.sytalor.im.ui;

import com.sytalor.im.view.IMVideoView;

class VideoExitListener implements IMVideoView.VideoEventListener {
    private final IMVideoShowActivity activity;

    VideoExitListener(IMVideoShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoEvent() {
        if (activity.videoView.isPlaying()) {
            activity.videoView.pause();
        }
        activity.onBackPressed();
    }
}
