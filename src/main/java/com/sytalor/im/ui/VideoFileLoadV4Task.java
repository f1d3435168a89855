/*
 * Background task that downloads path into file and, only on success, runs SetVideoUriV4Runnable
 * on the UI thread. That runnable hides the loading indicator and starts playback; after a failed
 * download, neither happens.
 */
package com.sytalor.im.ui;

import java.io.File;

import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.util.HttpRequestHelper;

class VideoFileLoadV4Task extends BaseTask {
    /**
     * activity and file are package-visible so that SetVideoUriV4Runnable can reach them.
     */
    final IMVideoShow_v4Activity activity;
    private final String path;
    final File file;

    VideoFileLoadV4Task(IMVideoShow_v4Activity activity, String path, File file) {
        this.activity = activity;
        this.path = path;
        this.file = file;
    }

    @Override
    public void execute() {
        if (HttpRequestHelper.downloadToFile(path, file)) {
            activity.runOnUiThread(new SetVideoUriV4Runnable(this));
        }
    }
}
