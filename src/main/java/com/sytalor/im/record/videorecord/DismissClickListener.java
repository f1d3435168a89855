/*
 * Click listener that dismisses the dialog it was built with; RecordDialogFactory uses it for the
 * cancel button.
 */
package com.sytalor.im.record.videorecord;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
