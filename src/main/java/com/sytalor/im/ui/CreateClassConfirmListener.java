package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.util.ActivityNavigator;

/**
 * Dialog button handler for the create-class task that dismisses the dialog, opens the main screen
 * and finishes the create activity.
 */
class CreateClassConfirmListener implements DialogInterface.OnClickListener {
    final CreateClassActivity.CreateClassTask owner;

    CreateClassConfirmListener(CreateClassActivity.CreateClassTask task) {
        owner = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityNavigator.openMainAndFinish(owner.activity);
    }
}
