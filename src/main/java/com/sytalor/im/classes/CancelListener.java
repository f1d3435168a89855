/*
 * Listener for cancelling the copy dialog opened by ItemLongClickListener; onCancel takes no
 * action.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final ItemLongClickListener owner;

    CancelListener(ItemLongClickListener owner) {
        this.owner = owner;
    }

    public void onCancel(DialogInterface dialog) {
    }
}
