/*
 * Applies an AcceptClassTask outcome on the UI thread. An error message comes first and is shown
 * as a toast. Otherwise a non-empty result removes the row, signals indicators, shows the result
 * text and starts the class message sync. An empty result with no error shows a fixed failure
 * toast.
 */
package com.sytalor.im.adapter;

import android.text.TextUtils;

import com.sytalor.im.util.ActivityNavigator;

class AcceptResultRunnable implements Runnable {
    final AcceptClassTask task;
    final String error;
    final String result;

    AcceptResultRunnable(AcceptClassTask task, String error, String result) {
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
            ActivityNavigator.startSchoolMessageSyncForClass(this.task.request.classId, null);
        }else{
            ActivityNavigator.showToast("批准失败，请联系管理员");
        }
    }

}
