/*
 * Forwards the dialog's dismissal to the layout's onDialogDismissed, which is an empty method.
 */
package com.sytalor.im.record.audiorecord;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    final AudioRecordLayout layout;

    DismissListener(AudioRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        layout.onDialogDismissed();
    }
}
