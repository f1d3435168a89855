package com.sytalor.im.record.audiorecord;

import android.view.View;

/**
 * Send handler: it stops replay, then reports the recorder's local path, relative name, URL, no
 * thumbnail and the recorded seconds to the result listener.
 */
class SendClickListener implements View.OnClickListener {
    final AudioRecordLayout layout;

    SendClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.playController.stop();
        if (layout.resultListener != null) {
            layout.resultListener.onRecordFinished(layout.recorder.getFilePath(), layout.recorder.getFileName(), layout.recorder.getUrl(), null, layout.recordSeconds);
        }
    }
}
