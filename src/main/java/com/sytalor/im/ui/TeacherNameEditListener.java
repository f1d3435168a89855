package com.sytalor.im.ui;

import android.view.View;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 编辑老师姓名监听器
 */
class TeacherNameEditListener implements View.OnClickListener {
    final PersonalMyClassActivity activity;
    final PersonalMyClassActivity.MemberInfo classItem;
    final PersonalMyClassActivity.ClassInfo teacherItem;
    final TextView teacherView;

    TeacherNameEditListener(PersonalMyClassActivity activity, PersonalMyClassActivity.MemberInfo classItem, PersonalMyClassActivity.ClassInfo teacherItem, TextView teacherView) {
        this.activity = activity;
        this.classItem = classItem;
        this.teacherItem = teacherItem;
        this.teacherView = teacherView;
    }

    @Override
    public void onClick(View view) {
        String title = activity.getString(R.string.upd_teacher_name);
        // Unlike the student editor, this passes the class id of teacherItem where a member index
        // would go.
        ActivityNavigator.openUpdatePersonalStdName(activity, this.classItem.roleId, title, this.classItem.showName, this.teacherItem.classId, 1, 10);
        // Remembers the teacher view so ClassMessageHandler sets the returned name on it.
        activity.titleView = this.teacherView;
    }
}
