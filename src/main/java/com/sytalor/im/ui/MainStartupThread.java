package com.sytalor.im.ui;

import com.sytalor.im.db.MessageDao;

/**
 * Thread that reads a message count through MessageDao.countRead and shows the new-message icon
 * when it is positive, hiding it otherwise.
 */
class MainStartupThread extends Thread {
    final MainActivity activity;

    MainStartupThread(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void run() {
        // Runs on this thread, so the icon methods are called off the UI thread.
        int count = MessageDao.countRead();
        if (count > 0) {
            activity.showNewMessageIcon();
        } else {
            activity.hideNewMessageIcon();
        }
    }
}
