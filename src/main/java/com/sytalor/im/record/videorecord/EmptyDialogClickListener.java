/*
 * Dialog button handler whose onClick ignores both the dialog and the button index and takes no
 * action.
 */
package com.sytalor.im.record.videorecord;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    final CameraRecordLayout layout;

    EmptyDialogClickListener(CameraRecordLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
