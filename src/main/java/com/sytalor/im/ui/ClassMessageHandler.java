/*
 * Applies results to the view last stored in activity.titleView. For what 1 it writes obj as that
 * view's text. For what 2 it starts UpdateRoleNameTask with the student id kept in the view's tag
 * and obj as the new name. Other what values do nothing.
 */
package com.sytalor.im.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 班级消息处理器
 */
class ClassMessageHandler extends Handler {
    final PersonalMyClassActivity activity;

    ClassMessageHandler(PersonalMyClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        // obj is cast before the switch, so every message sent here must carry a String or null.
        String text = (String) message.obj;
        switch (message.what) {
            case 1:
                if (activity.titleView != null) {
                    activity.titleView.setText(text);
                }
                break;
            case 2:
                // Without a view or a tag there is no id to update, so the message is dropped.
                if (activity.titleView == null || activity.titleView.getTag() == null) {
                    return;
                }
                int index = (Integer) activity.titleView.getTag();
                activity.new UpdateRoleNameTask(index, text, activity.titleView).execute(0);
                break;
        }
    }
}
