/*
 * Runnable posted by ClassListFragment.onResume that opens the scan result screen for a stored
 * class id. It uses the fragment's activity at the time it runs, not at the time it was posted.
 */
package com.sytalor.im.classes;

import com.sytalor.im.util.ActivityNavigator;

class DelayedClassOpener implements Runnable {
    final ClassListFragment classListFragment;
    final String classId;

    DelayedClassOpener(ClassListFragment classListFragment, String classId) {
        this.classListFragment = classListFragment;
        this.classId = classId;
    }

    @Override
    public void run() {
        ActivityNavigator.openScanClassResult(classListFragment.getActivity(), classId);
    }
}
