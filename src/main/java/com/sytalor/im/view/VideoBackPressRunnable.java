/*
 * When run, calls onBackPressed on the activity held by the given IMVideoView.
 */
package com.sytalor.im.view;

class VideoBackPressRunnable implements Runnable {

    final IMVideoView videoView;

    VideoBackPressRunnable(IMVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void run() {
        videoView.activity.onBackPressed();
    }
}
