/*
 * Posted to the UI thread by RefreshClassTask to redraw the feed adapter after its states change.
 */
package com.sytalor.im.adapter;

class NotifyAdapterRunnable implements Runnable {

    final RefreshClassTask task;

    NotifyAdapterRunnable(RefreshClassTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.adapter.notifyDataSetChanged();
    }
}
