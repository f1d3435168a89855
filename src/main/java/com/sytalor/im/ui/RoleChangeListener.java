/*
 * Opens the input screen for changing a member's role, prefilled with the current role name. It
 * also stores the role view as activity.titleView for the later update.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.widget.TextView;

import com.sytalor.im.util.ActivityNavigator;

/**
 * 修改角色监听器
 */
class RoleChangeListener implements View.OnClickListener {
    final PersonalMyClassActivity activity;
    final String roleName;
    final TextView roleView;
    final PersonalMyClassActivity.MemberInfo member;

    RoleChangeListener(PersonalMyClassActivity activity, String roleName, TextView roleView, PersonalMyClassActivity.MemberInfo member) {
        this.activity = activity;
        this.roleName = roleName;
        this.roleView = roleView;
        this.member = member;
    }

    @Override
    public void onClick(View view) {
        // Passes mode 2, the title text, the current role name and the argument 10 as given.
        ActivityNavigator.openClassCreateInputInfo(activity, 2, "修改角色", this.roleName, 10);
        // titleView is shared with the other edit listeners, so the most recent click decides
        // which view is updated.
        activity.titleView = this.roleView;
        // The tag holds the student id that ClassMessageHandler reads for what 2; without it,
        // that message is ignored.
        activity.titleView.setTag(Integer.valueOf(this.member.stuId));
    }
}
