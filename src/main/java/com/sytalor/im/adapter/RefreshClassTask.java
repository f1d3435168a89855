/*
 * Recomputes the date divider markers on the feed adapter's states through ClassStateFragment,
 * then posts a NotifyAdapterRunnable so the list redraws on the UI thread.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.classes.ClassStateFragment;
import com.sytalor.im.sdk.base.BaseTask;

class RefreshClassTask extends BaseTask {

    final ClassFeedAdapter adapter;

    RefreshClassTask(ClassFeedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void execute() {
        ClassStateFragment.markDateDividers(adapter.states, false);
        adapter.activity.runOnUiThread(new NotifyAdapterRunnable(this));
    }
}
