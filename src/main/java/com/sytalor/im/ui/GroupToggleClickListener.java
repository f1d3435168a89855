/*
 * Click handler that toggles a pick-list group, collapsing it if it is open and expanding it if it
 * is closed.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.widget.ExpandableListView;

class GroupToggleClickListener implements ExpandableListView.OnGroupClickListener {
    private final PublishStatePickUsersActivity activity;

    GroupToggleClickListener(PublishStatePickUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (activity.pickList.isGroupExpanded(groupPosition)) {
            activity.pickList.collapseGroupAt(groupPosition);
        } else {
            activity.pickList.expandGroupAt(groupPosition);
        }
        // Returning true marks the click as handled, so the list's own default expand or collapse
        // does not run as well and undo the toggle.
        return true;
    }
}
