/*
 * Opens the soft keyboard when the Allcom comment dialog is shown, by getting the activity's
 * InputMethodManager inside onShow.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * Listener that triggers the soft keyboard once the {@link AllcomActivity}
 * comment dialog becomes visible.
 */
class AllcomInputShowListener implements DialogInterface.OnShowListener {

    AllcomInputShowListener(final AllcomActivity activity) {
        this.activity = activity;
    }

    final AllcomActivity activity;

    @Override
    public void onShow(final DialogInterface dialog) {
        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than forces, so if the keyboard is already up, the call hides it
        // instead.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
