package com.sytalor.im.record.videorecord;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final CameraRecordLayout layout;

    SubmitClickListener(CameraRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Reports the recorded file with a null thumbnail URL and layout.progress as the duration.
        // Without a callback or a recorder, nothing happens.
        if (layout.recordCallback != null && layout.recorder != null) {
            layout.recordCallback.onRecordFinished(
                    layout.recorder.getFilePath(), layout.recorder.getFileName(),
                    layout.recorder.getUrl(), null,
                    layout.progress);
        }
    }

}
