/*
 * Runs on the UI thread after VideoFileLoadTask's download succeeds and points videoView at the
 * local file.
 */
package com.sytalor.im.ui;

import android.net.Uri;

class SetVideoUriRunnable implements Runnable {
    private final VideoFileLoadTask task;

    SetVideoUriRunnable(VideoFileLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.videoView.setVideoURI(Uri.fromFile(task.file));
    }
}
