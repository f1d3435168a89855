/*
 * When playback ends, leaves the v4 video screen through the activity's onBackPressed, the same
 * exit that VideoTouchExitListener takes.
 */
package com.sytalor.im.ui;

import android.media.MediaPlayer;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    private final IMVideoShow_v4Activity activity;

    VideoCompletionListener(IMVideoShow_v4Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.onBackPressed();
    }
}
