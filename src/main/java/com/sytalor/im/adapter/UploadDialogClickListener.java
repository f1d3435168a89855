package com.sytalor.im.adapter;

import android.content.DialogInterface;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

class UploadDialogClickListener implements DialogInterface.OnClickListener {
    final ClassStateAdapter2.StateActionListener holder;
    UploadDialogClickListener(ClassStateAdapter2.StateActionListener holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An sType of -2 stops the upload without a network check. Any other type is retried,
        // which first needs a connection.
        if (holder.state.getSType() == ClassState.TYPE_PUBLISHING) {
            new StopUploadTask(this).start();
            holder.adapter.removeState(holder.state);
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                ActivityNavigator.showToast("网络没有连接");
                // When offline, the state stays in the list.
                return;
            }
            new MessageRetryTask(this).start();
            holder.adapter.removeState(holder.state);
        }
    }
}
