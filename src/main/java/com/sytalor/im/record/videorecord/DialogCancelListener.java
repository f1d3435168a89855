/*
 * When the dialog is cancelled, for example by the back key, the layout's cancel action runs as if
 * it were clicked.
 */
package com.sytalor.im.record.videorecord;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final CameraRecordLayout layout;

    DialogCancelListener(CameraRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        layout.performCancelClick();
    }

}
