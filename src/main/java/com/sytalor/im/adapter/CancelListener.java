package com.sytalor.im.adapter;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final ClassStateAdapter2 adapter;

    CancelListener(ClassStateAdapter2 adapter) {
        this.adapter = adapter;
    }

    /**
     * Cancelling the dialog takes no action on the adapter.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
