/*
 * Background task that downloads the video at path into file. Only when downloadToFile reports
 * success does it have SetVideoUriRunnable set the video source on the UI thread; on failure
 * nothing is shown.
 */
package com.sytalor.im.ui;

import java.io.File;

import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.HttpRequestHelper;

class VideoFileLoadTask extends BaseTask {
    /**
     * activity and file are package-visible so that SetVideoUriRunnable can read them.
     */
    final IMVideoShowActivity activity;
    private final String path;
    final File file;

    VideoFileLoadTask(IMVideoShowActivity activity, String path, File file) {
        this.activity = activity;
        this.path = path;
        this.file = file;
    }

    @Override
    public void execute() {
        if (HttpRequestHelper.downloadToFile(path, file)) {
            activity.runOnUiThread(new SetVideoUriRunnable(this));
        }
    }
}
