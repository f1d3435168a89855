/*
 * Runnable posted to the UI thread after records are deleted; it shows a fixed success toast and
 * does not use its parent task.
 */
package com.sytalor.im.ui;

import com.sytalor.im.util.ActivityNavigator;

/**
 * 删除成功吐司
 */
class DeleteSuccessToast implements Runnable {
    final DeleteRecordTask parent;

    DeleteSuccessToast(DeleteRecordTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ActivityNavigator.showToast("已成功删除记录");
    }
}
