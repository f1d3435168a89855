package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

/**
 * Show handler for a group-info dialog that toggles the soft keyboard as soon as the dialog
 * appears.
 */
class GroupInfoDialogShowListener implements DialogInterface.OnShowListener {
    final ClassGroupInfoActivity activity;

    GroupInfoDialogShowListener(ClassGroupInfoActivity context) {
        activity = context;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The service name "input_method" is the value of Context.INPUT_METHOD_SERVICE; because
        // toggleSoftInput flips state, a keyboard that is already open would close.
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
        // The keyboard toggles as the dialog appears.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
