/*
 * Handles a click in a feed item's dialog. A state that is still publishing has its upload stopped
 * through StopUploadTask; any other state is retried through MessageRetryTask. In both cases the
 * state is removed from the adapter. Which button was pressed is not checked.
 */
package com.sytalor.im.adapter;

import android.content.DialogInterface;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

class UploadDialogClickListener implements DialogInterface.OnClickListener {
    final ClassFeedAdapter.StateActionListener actionListener;
    UploadDialogClickListener(ClassFeedAdapter.StateActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (actionListener.state.getSType() == ClassState.TYPE_PUBLISHING) {
            new StopUploadTask(this).start();
            actionListener.adapter.removeState(actionListener.state);
        } else {
            // With no network, only a toast is shown and the state stays in the list.
            if (!NetworkUtil.isNetworkAvailable()) {
                ActivityNavigator.showToast("网络没有连接");
                return;
            }
            new MessageRetryTask(this).start();
            actionListener.adapter.removeState(actionListener.state);
        }
    }
}
