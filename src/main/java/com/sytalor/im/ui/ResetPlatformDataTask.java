/*
 * Background task that deletes the broadUser for activity.broadId from ImDao, then the messages
 * and notices from that id, and sends code 4 only after all three deletions have run.
 */
package com.sytalor.im.ui;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.sdk.base.BaseTask;

class ResetPlatformDataTask extends BaseTask {
    private final PublicPlatformActivity activity;

    ResetPlatformDataTask(PublicPlatformActivity activity) {
        this.activity = activity;
    }

    @Override
    public void execute() {
        ImDao.deleteBroadUser(activity.broadId);
        MessageDao.deleteByFrom(activity.broadId);
        NoticeDao.deleteByFrom(activity.broadId);
        activity.handler.sendEmptyMessage(4);
    }
}
