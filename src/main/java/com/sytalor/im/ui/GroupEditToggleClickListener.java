package com.sytalor.im.ui;

import android.view.View;

/**
 * Flips the group screen between normal and mute-edit mode and redraws the member list to show or
 * hide mute switches.
 */
class GroupEditToggleClickListener implements View.OnClickListener {
    final ClassGroupInfoActivity activity;

    GroupEditToggleClickListener(ClassGroupInfoActivity context) {
        activity = context;
    }

    @Override
    public void onClick(View v) {
        activity.showMuteStatus = !activity.showMuteStatus;
        activity.refreshMemberList();
    }
}
