package com.sytalor.im.ui;

import android.text.TextUtils;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the data for the new-chat picker: the class list plus per-class user lists and class
 * objects keyed by class id, then messages the activity's handler.
 */
class NewChatLoadTask extends BaseTask {
    final CreateNewChatActivity activity;
    final String targetClassId;

    NewChatLoadTask(CreateNewChatActivity chatActivity, String classId) {
        activity = chatActivity;
        targetClassId = classId;
    }

    @Override
    public void execute() {
        activity.classList = ImDao.getNormalClasses();
        // Both maps are sized to the class count, one entry per class.
        activity.userMap = new HashMap<String, ArrayList<User>>(activity.classList.size());
        activity.classMap = new HashMap<String, IMClass>(activity.classList.size());
        // position counts the classes passed before the target; for classes A, B and C with C as
        // target it reaches 2, giving openGroupPosition 2.
        int position = 0;
        for (IMClass imClass : activity.classList) {
            String classId = imClass.getClassId();
            // Only set while openGroupPosition is still -1, so an already chosen group is kept and
            // only the first match is recorded.
            if ((activity.openGroupPosition == -1) && !TextUtils.isEmpty(targetClassId)
                    && targetClassId.equals(classId)) {
                activity.openGroupPosition = position;
            } else {
                position++;
            }
            ArrayList<User> users = ImDao.getUsersWithTempTalkTime(imClass.getClassId());
            for (User user : users) {
                // Each user's online-teacher flag is taken from isInTeacherChatTime, the value the
                // child click handler checks before sharing.
                user.setOnTeacherOnline(user.isInTeacherChatTime());
            }
            if (imClass.isTeacher()) {
                // In classes where the user is a teacher, the class's student users are appended
                // after the users from getUsersWithTempTalkTime.
                users.addAll(ImDao.getStudentUsersOfClass(imClass.getClassId()));
            }
            activity.userMap.put(classId, users);
            activity.classMap.put(classId, imClass);
        }
        // Message 1 is sent only after every class has both map entries, so the handler sees
        // complete maps.
        activity.handler.sendEmptyMessage(1);
    }
}
