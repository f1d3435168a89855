/*
 * Keeps at most one contact group open in the user-picker list. When a group expands, every other
 * group is collapsed.
 */
package com.sytalor.im.ui;

import android.widget.ExpandableListView;

import com.sytalor.im.adapter.ContactExpandableAdapter;

/**
 * 展开某个组的时候需要折叠其他组
 */
class ExpandGroupCollapseOthersListener implements ExpandableListView.OnGroupExpandListener {
    final PublishStatePickUsersActivity activity;

    final ContactExpandableAdapter adapter;

    ExpandGroupCollapseOthersListener(PublishStatePickUsersActivity activity,
            final ContactExpandableAdapter adapter) {
        super();
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // The loop runs over the adapter's group count, so it covers all groups currently in the
        // list, and it skips the group just expanded.
        for (int j = 0; j < adapter.getGroupCount(); j++) {
            if (groupPosition != j) {
                activity.pickList.collapseGroup(j);
            }
        }
    }
}
