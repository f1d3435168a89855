/*
 * Dialog cancel listener that holds a feed adapter; its cancel callback takes no action.
 */
package com.sytalor.im.adapter;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final ClassFeedAdapter adapter;

    CancelListener(ClassFeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
