/*
 * Makes cancelling a dialog behave like tapping the given button: onCancel calls the button's
 * performClick, which runs that button's click listener.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.widget.Button;

class BaseActivityCancelButtonListener implements DialogInterface.OnCancelListener {

    BaseActivityCancelButtonListener(final BaseActivity activity, final Button button) {
        this.activity = activity;
        this.button = button;
    }

    final BaseActivity activity;
    final Button button;

    @Override
    public void onCancel(final DialogInterface dialog) {
        this.button.performClick();
    }
}
