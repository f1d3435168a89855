/*
 * Removes the camera preview from the layout whenever the dialog is dismissed, undoing the preview
 * added when it was shown.
 */
package com.sytalor.im.record.videorecord;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final CameraRecordLayout layout;

    DialogDismissListener(CameraRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        layout.removeCameraPreview();
    }

}
