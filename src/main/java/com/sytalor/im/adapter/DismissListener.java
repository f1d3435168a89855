package com.sytalor.im.adapter;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final ClassFeedAdapter adapter;

    DismissListener(ClassFeedAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Dismissing the dialog takes no action on the adapter.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
