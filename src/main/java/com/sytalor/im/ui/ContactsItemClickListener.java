/*
 * Click handler for the class contacts list. The adapter's view type picks the action: 1 opens the
 * invite screen, 2 a member entry, and other types do nothing.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.widget.AdapterView;

import com.sytalor.im.model.User;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

class ContactsItemClickListener implements AdapterView.OnItemClickListener {
	final ContactsListActivity activity;

	ContactsItemClickListener(ContactsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int type = activity.contactsAdapter.getItemViewType(position);
		// Cleared on every click and set again only when a teacher of the class opens a
		// non-teacher member's info.
		activity.needReload = false;
		switch (type) {
		case 1:
			ActivityNavigator.openMainInviteContacts(activity, activity.classInfo.getClassId());
			break;
		case 2:
			User user = (User) activity.contactsAdapter.getItem(position);
			// The signed-in user's own entry opens their class settings instead of user info.
			if (UserPrefs.getUserId().equals(user.getUserId())) {
				ActivityNavigator.openMyselfClassSetting(activity, activity.classInfo.getClassId());
			} else {
				if (!user.isTeacher() && activity.classInfo.isTeacher()) {
					activity.needReload = true;
				}
				ActivityNavigator.openUserInfoForResult(activity, user);
			}
			break;
		}
	}
}
