/*
 * Starts the delayed first network refresh: it switches to mode 1 and triggers refreshing unless
 * the activity is finishing.
 */
package com.sytalor.im.classes;

class RefreshRunnable implements Runnable {
    final ClassStateFragment fragment;

    RefreshRunnable(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        if (!fragment.activity.isFinishing()) {
            fragment.pullRefreshListView.setCurrentMode(1);
            fragment.pullRefreshListView.setRefreshing();
        }
    }
}
