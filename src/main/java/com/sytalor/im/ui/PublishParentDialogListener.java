/*
 * Image-source dialog handler for the parent publish screen: index 0 opens the camera, and every
 * other index opens the gallery.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class PublishParentDialogListener implements DialogInterface.OnClickListener {
    private final PublishParentStateActivity activity;

    PublishParentDialogListener(PublishParentStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.openCamera();
        } else {
            activity.openGallery();
        }
    }
}
