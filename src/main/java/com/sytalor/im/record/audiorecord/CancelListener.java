/*
 * When the dialog is cancelled, for example by the back key, this clicks the layout's cancel view
 * so the same cleanup and dismissal run.
 */
package com.sytalor.im.record.audiorecord;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final AudioRecordLayout layout;

    CancelListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        layout.clickCancel();
    }
}
