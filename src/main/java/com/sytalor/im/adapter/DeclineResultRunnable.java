/*
 * Applies a DeclineInviteTask outcome on the UI thread, checked in this order: an error message is
 * shown as a toast; a non-empty result removes the row, signals indicators and shows the result
 * text; anything else shows a fixed failure toast. Unlike the accept path, no sync is started.
 */
package com.sytalor.im.adapter;

import android.text.TextUtils;

import com.sytalor.im.util.ActivityNavigator;

class DeclineResultRunnable implements Runnable {
    final DeclineInviteTask task;
    final String error;
    final String result;

    DeclineResultRunnable(DeclineInviteTask task, String error, String result) {
        this.task = task;
        this.error = error;
        this.result = result;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(error)) {
            ActivityNavigator.showToast(error);
        } else if (!TextUtils.isEmpty(result)) {
            this.task.request.adapter.removeItem(this.task.request.position);
            NoticeAdapter.notifyIndicatorUpdate(this.task.request.adapter.activity);
            ActivityNavigator.showToast(this.result);
        }else{
            ActivityNavigator.showToast("批准失败，请联系管理员");
        }
    }

}
