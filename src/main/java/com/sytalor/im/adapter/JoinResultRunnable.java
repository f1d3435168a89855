/*
 * Finishes a join on the UI thread. With a class, it opens the scan class result screen for it,
 * removes the row at its bind-time position and signals indicators. A null class, from an
 * exception or an empty fetch, only shows a failure toast.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.model.IMClass;
import com.sytalor.im.util.ActivityNavigator;

class JoinResultRunnable implements Runnable {
    final JoinClassTask task;
    final IMClass cls;

    JoinResultRunnable(JoinClassTask task, IMClass cls) {
        this.task = task;
        this.cls = cls;
    }

    @Override
    public void run() {
        if (cls != null) {
            ActivityNavigator.openScanClassResultByClass(this.task.request.adapter.activity, cls);
            this.task.request.adapter.removeItem(this.task.request.position);
            NoticeAdapter.notifyIndicatorUpdate(this.task.request.adapter.activity);
        }
        else
        {
            ActivityNavigator.showToast("加入失败，请重试");
        }
    }
}
