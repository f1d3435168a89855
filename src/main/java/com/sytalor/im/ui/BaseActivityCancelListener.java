/*
 * Button handler that cancels its dialog; cancel, unlike dismiss, also fires any OnCancelListener
 * set on the dialog.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

class BaseActivityCancelListener implements DialogInterface.OnClickListener {

    BaseActivityCancelListener(final BaseActivity activity) {
        this.activity = activity;
    }

    final BaseActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        dialog.cancel();
    }
}
