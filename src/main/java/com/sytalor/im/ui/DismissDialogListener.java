package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler for the create-class task whose only action is dismissing the dialog.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final CreateClassActivity.CreateClassTask owner;

    DismissDialogListener(CreateClassActivity.CreateClassTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
