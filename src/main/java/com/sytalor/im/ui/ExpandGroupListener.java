/*
 * Makes the contact list behave like an accordion. Expanding one group collapses every other
 * group, so at most one stays open.
 */
package com.sytalor.im.ui;

import android.widget.ExpandableListView;

import com.sytalor.im.adapter.ContactsExpandableAdapter;

class ExpandGroupListener implements ExpandableListView.OnGroupExpandListener {
	
	final CreateNewChatActivity activity;
	
	final ContactsExpandableAdapter adapter;
	
	ExpandGroupListener(CreateNewChatActivity activity,
			ContactsExpandableAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	@Override
	public void onGroupExpand(int groupPosition) {
		// The loop checks the group count on every pass and skips only the group that was just
		// expanded.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			if (groupPosition != i) {
				activity.listView.collapseGroup(i);
			}
		}
	}
	
}
