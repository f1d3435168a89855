/*
 * Record-result listener that forwards each finished recording to addMediaAttachment on
 * PublishAllStateActivity, passing its path, file id, type, sizes and duration as given, plus a
 * constant last argument.
 */
package com.sytalor.im.ui;

import com.sytalor.im.record.RecordResultListener;

class PublishVoiceRecordListener implements RecordResultListener {
    private final PublishAllStateActivity activity;

    PublishVoiceRecordListener(PublishAllStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordFinished(String path, String fileId, String type, String mediaSizes, int duration) {
        // Same as PublishVideoRecordListener except the last argument, fixed at 2 here.
        activity.addMediaAttachment(path, fileId, type, mediaSizes, duration, 2);
    }
}
