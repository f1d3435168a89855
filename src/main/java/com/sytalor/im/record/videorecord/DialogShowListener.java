/*
 * Adds the camera preview to the layout once the dialog is shown; the dismiss listener removes it
 * again.
 */
package com.sytalor.im.record.videorecord;

import android.content.DialogInterface;

final class DialogShowListener implements DialogInterface.OnShowListener {

    final CameraRecordLayout layout;

    DialogShowListener(CameraRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        layout.addCameraPreview();
    }

}
