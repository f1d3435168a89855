package com.sytalor.im.adapter;

import com.sytalor.im.util.ActivityNavigator;

/**
 * Runs after a successful refusal: it removes the row, signals indicators and confirms the
 * rejection.
 */
class RejectResultRunnable implements Runnable {
    final RejectClassTask task;

    RejectResultRunnable(RejectClassTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.request.adapter.removeItem(this.task.request.position);
        NoticeAdapter.notifyIndicatorUpdate(this.task.request.adapter.activity);
        ActivityNavigator.showToast("您已拒绝加入该班级");
    }
}
