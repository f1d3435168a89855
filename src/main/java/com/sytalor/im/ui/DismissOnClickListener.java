/*
 * View click handler that closes the Dialog it was built with. It does nothing else on click.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.view.View;

class DismissOnClickListener implements View.OnClickListener {
    final AllcomActivity activity;

    final Dialog dialog;

    DismissOnClickListener(AllcomActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
