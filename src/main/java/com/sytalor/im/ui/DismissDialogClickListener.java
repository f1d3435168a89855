/*
 * Dialog button handler that only closes the dialog it belongs to. It takes no other action on the
 * registration screen.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    final RegisterChooseOrgActivity activity;

    DismissDialogClickListener(RegisterChooseOrgActivity registerChooseOrgActivity) {
        super();
        this.activity = registerChooseOrgActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
