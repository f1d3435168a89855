/*
 * Record-result listener that hands every finished recording to
 * PublishAllStateActivity.addMediaAttachment, passing path, file id, type, media sizes and
 * duration through unchanged and adding a fixed last argument.
 */
package com.sytalor.im.ui;

import com.sytalor.im.record.RecordResultListener;

class PublishVideoRecordListener implements RecordResultListener {
    private final PublishAllStateActivity activity;

    PublishVideoRecordListener(PublishAllStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordFinished(String path, String fileId, String type, String mediaSizes, int duration) {
        // Same as PublishVoiceRecordListener except the last argument, fixed at 3 here.
        activity.addMediaAttachment(path, fileId, type, mediaSizes, duration, 3);
    }
}
