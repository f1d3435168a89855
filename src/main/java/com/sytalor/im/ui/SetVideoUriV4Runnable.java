/*
 * UI-thread step after VideoFileLoadV4Task's download succeeds: it hides the loading indicator,
 * sets videoView's URI to the local file, focuses the view and starts playback.
 */
package com.sytalor.im.ui;

import android.net.Uri;

class SetVideoUriV4Runnable implements Runnable {
    private final VideoFileLoadV4Task task;

    SetVideoUriV4Runnable(VideoFileLoadV4Task task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.setLoadingVisible(false);
        task.activity.videoView.setVideoURI(Uri.fromFile(task.file));
        task.activity.videoView.requestFocus();
        task.activity.videoView.start();
    }
}
