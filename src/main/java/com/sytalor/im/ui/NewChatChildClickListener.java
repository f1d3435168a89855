package com.sytalor.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.sytalor.im.adapter.ContactsExpandableAdapter;
import com.sytalor.im.model.User;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Handles a tap on a contact in the new-chat list.
 */
class NewChatChildClickListener implements ExpandableListView.OnChildClickListener {
    final CreateNewChatActivity activity;
    final ContactsExpandableAdapter childAdapter;

    NewChatChildClickListener(CreateNewChatActivity chatActivity, ContactsExpandableAdapter contactAdapter) {
        activity = chatActivity;
        childAdapter = contactAdapter;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        User user = (User) childAdapter.getChild(groupPosition, childPosition);
        if (user == null) {
            // Taps that resolve to no user are consumed without action.
            return true;
        }
        // With a pending shareItem the tap shares instead of starting a chat.
        if (activity.shareItem != null) {
            // A teacher outside online chat time cannot receive the share; a toast explains and
            // the share dialog is not shown.
            if (user.isTeacher() && !user.isOnTeacherOnline()) {
                ActivityNavigator.showToast("您当前不能给该老师分享内容");
                return true;
            }
            CreateNewChatActivity.showShareDialog(activity, user, activity.shareItem);
        } else {
            // Without a share, the tap opens a chat with the user and closes the picker.
            ActivityNavigator.openChatWithUser(activity, user);
            activity.finish();
        }
        // Each path returns true, marking the click as handled.
        return true;
    }
}
