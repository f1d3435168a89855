/*
 * Click handler for the layout's cancel view: it discards the recording, stops replay, then runs
 * the caller's listener if one was given.
 */
package com.sytalor.im.record.audiorecord;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final AudioRecordLayout layout;
    final View.OnClickListener listener;

    CancelClickListener(AudioRecordLayout layout, View.OnClickListener listener) {
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The recorder must already exist here, so the dialog has to have been shown.
        layout.recorder.cancelRecord();
        layout.playController.stop();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
