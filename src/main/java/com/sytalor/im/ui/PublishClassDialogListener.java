/*
 * Picker dialog handler for the class publish screen: item 0 opens the camera, and any other
 * index, not only 1, opens the gallery.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class PublishClassDialogListener implements DialogInterface.OnClickListener {
    private final PublishClassStateActivity activity;

    PublishClassDialogListener(PublishClassStateActivity activity) {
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
