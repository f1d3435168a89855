/*
 * Opens the student-name editor for one member, prefilled with the member's current name. It also
 * stores the name view as activity.titleView, the view that ClassMessageHandler later writes to.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.util.ActivityNavigator;

/**
 * 修改学生姓名监听器
 */
class ClassNameEditListener implements View.OnClickListener {
    final PersonalMyClassActivity activity;
    final PersonalMyClassActivity.MemberInfo classItem;
    final TextView nameView;

    ClassNameEditListener(PersonalMyClassActivity activity, PersonalMyClassActivity.MemberInfo classItem, TextView nameView) {
        this.activity = activity;
        this.classItem = classItem;
        this.nameView = nameView;
    }

    @Override
    public void onClick(View view) {
        String title = activity.getString(R.string.upd_stu_name);
        // Passes roleId, the localized title, the current name and stuId, followed by the
        // arguments 1 and 10 as given.
        ActivityNavigator.openUpdatePersonalStdName(activity, this.classItem.roleId, title, this.classItem.stuName, this.classItem.stuId, 1, 10);
        // titleView is shared by all the edit listeners, so only the view clicked last is the one
        // updated.
        activity.titleView = this.nameView;
    }
}
