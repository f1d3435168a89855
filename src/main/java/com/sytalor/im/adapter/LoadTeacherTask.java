/*
 * After a tap on a feed item's author, loads that user from ImDao by class and user id and posts
 * opening their profile to the UI thread, but only for a teacher; it stops early when the
 * adapter's user id is null or equals the author's.
 */
package com.sytalor.im.adapter;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;

class LoadTeacherTask extends BaseTask {

    final OpenTeacherInfoListener listener;

    LoadTeacherTask(OpenTeacherInfoListener listener) {
        this.listener = listener;
    }

    @Override
    public void execute() {
        if (listener.adapter.userId == null || listener.adapter.userId.equals(listener.state.getUserId())) {
            return;
        }
        User user = ImDao.getUser(listener.state.getClassId(), listener.state.getUserId());
        if (user == null || !user.isTeacher()) {
            return;
        }
        listener.adapter.activity.runOnUiThread(new ShowTeacherRunnable(this, user));
    }
}
