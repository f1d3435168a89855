package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Sends the new notice for the activity's current room through ClassApi.setRoomNotice, then posts
 * the boolean result to the UI thread.
 */
class NoticeUpdateTask extends BaseTask {
    final GroupNoticeClickListener owner;
    final String notice;

    NoticeUpdateTask(GroupNoticeClickListener listener, String newNotice) {
        owner = listener;
        notice = newNotice;
    }

    @Override
    public void execute() {
        // The class and room ids come from chatRoom, so it must be loaded before this task runs.
        boolean success = ClassApi.setRoomNotice(notice, owner.activity.chatRoom.getClassId(),
                owner.activity.chatRoom.getRoomId());
        owner.activity.runOnUiThread(new NoticeUpdateResultRunnable(this, success));
    }
}
