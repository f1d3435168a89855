/*
 * Replays the recorded file through the shared player for the recorded length. It first installs a
 * listener that shows the countdown on the time label.
 */
package com.sytalor.im.record.audiorecord;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final AudioRecordLayout layout;

    PlayClickListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.playController.setListener(new RecordProgressListener(this));
        layout.playController.play(layout.recorder.getFilePath(), layout.recordSeconds);
    }
}
