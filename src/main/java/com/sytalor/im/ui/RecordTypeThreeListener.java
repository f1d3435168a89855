package com.sytalor.im.ui;

import com.sytalor.im.record.RecordResultListener;

class RecordTypeThreeListener implements RecordResultListener {
    private final PublishAllStateActivity activity;

    RecordTypeThreeListener(PublishAllStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordFinished(String path, String fileId, String type, String mediaSizes, int duration) {
        // Same as the type-two listener except the last argument, fixed at 3 here.
        activity.addMediaAttachment(path, fileId, type, mediaSizes, duration, 3);
    }
}
