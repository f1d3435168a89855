/*
 * Handles the confirm button of a delete dialog for a class state: with no network it only shows a
 * toast, otherwise it starts a background deletion and removes the state from the adapter at once,
 * without waiting for the request.
 */
package com.sytalor.im.adapter;

import android.content.DialogInterface;

import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    final ClassStateAdapter.ActionClickListener listener;

    ConfirmClickListener(ClassStateAdapter.ActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ActivityNavigator.showToast("网络没有连接");
        } else {
            new UpdateMessageTask(this).start();
            listener.adapter.removeState(listener.state);
        }
    }
}
