/*
 * Opens the scan result screen for the stored text when run; ClassTabFragment posts it with a
 * delay from onResume().
 */
package com.sytalor.im.classes;

import com.sytalor.im.util.ActivityNavigator;

class ShareTextRunnable implements Runnable {
    final ClassTabFragment owner;
    final String text;

    ShareTextRunnable(ClassTabFragment fragment, String text) {
        this.owner = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        ActivityNavigator.openScanClassResult(owner.getActivity(), text);
    }
}
