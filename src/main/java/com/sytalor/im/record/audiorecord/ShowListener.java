/*
 * Creates the layout's recorder once the dialog shows, so each showing gets a fresh file name and
 * URL.
 */
package com.sytalor.im.record.audiorecord;

import android.content.DialogInterface;

final class ShowListener implements DialogInterface.OnShowListener {
    final AudioRecordLayout layout;

    ShowListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        layout.initRecorder();
    }
}
