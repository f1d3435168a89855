package com.sytalor.im.adapter;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final ClassStateAdapter2 adapter;

    DismissListener(ClassStateAdapter2 adapter) {
        this.adapter = adapter;
    }

    /**
     * Dismissing the dialog takes no action on the adapter.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
