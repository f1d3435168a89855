/*
 * Dismisses the dialog on click; the factory installs it as the cancel action, which runs after
 * the cancel cleanup.
 */
package com.sytalor.im.record.audiorecord;

import android.app.Dialog;
import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissOnClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
