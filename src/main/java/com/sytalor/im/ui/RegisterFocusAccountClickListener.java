/*
 * Dialog button handler that closes the dialog and sends focus back to the phone field. The cursor
 * ends after its text.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class RegisterFocusAccountClickListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    RegisterFocusAccountClickListener(RegisterActivity registerActivity) {
        super();
        this.activity = registerActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.phoneEdit.requestFocusFromTouch();
        // Placing the selection at the text length puts the cursor at the end for editing.
        activity.phoneEdit.setSelection(activity.phoneEdit.getText().length());
    }
}
