package com.sytalor.im.ui;

import android.view.View;

/**
 * Handles the done button: it leaves mute-edit mode and redraws the member list, and does nothing
 * when the mode is already off.
 */
class GroupEditDoneClickListener implements View.OnClickListener {
    final ClassGroupInfoActivity activity;

    GroupEditDoneClickListener(ClassGroupInfoActivity context) {
        activity = context;
    }

    @Override
    public void onClick(View v) {
        if (activity.showMuteStatus) {
            activity.showMuteStatus = false;
            activity.refreshMemberList();
        }
    }
}
