package com.sytalor.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Toggles a class group open or shut on tap in the new-chat list, using the activity's listView.
 */
class NewChatGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final CreateNewChatActivity activity;

    NewChatGroupClickListener(CreateNewChatActivity chatActivity) {
        activity = chatActivity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        if (activity.listView.isGroupExpanded(groupPosition)) {
            activity.listView.collapseGroupAt(groupPosition);
        } else {
            activity.listView.expandGroupAt(groupPosition);
        }
        // Returning true stops the list's default group handling, so this toggle is the only one
        // applied.
        return true;
    }
}
