/*
 * Opens the name editor for a teacher, prefilled with the member's shown name. It also stores the
 * teacher view as activity.titleView, the view that ClassMessageHandler later writes to.
 */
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
    final PersonalMyClassActivity.MemberInfo member;
    /**
     * Only its classId is used, as the id passed to the editor.
     */
    final PersonalMyClassActivity.ClassInfo classInfo;
    final TextView teacherView;

    TeacherNameEditListener(PersonalMyClassActivity activity, PersonalMyClassActivity.MemberInfo member, PersonalMyClassActivity.ClassInfo classInfo, TextView teacherView) {
        this.activity = activity;
        this.member = member;
        this.classInfo = classInfo;
        this.teacherView = teacherView;
    }

    @Override
    public void onClick(View view) {
        String title = activity.getString(R.string.upd_teacher_name);
        // Unlike the student editor, this passes the class id of classInfo where a member index
        // would go.
        ActivityNavigator.openUpdatePersonalStdName(activity, this.member.roleId, title, this.member.showName, this.classInfo.classId, 1, 10);
        // Set after the editor opens; a later edit click on any member replaces it.
        activity.titleView = this.teacherView;
    }
}
