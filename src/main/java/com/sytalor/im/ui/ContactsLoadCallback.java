/*
 * Contacts-load listener that forwards each loaded Contacts object straight to the activity's
 * showContacts.
 */
package com.sytalor.im.ui;

import com.sytalor.im.model.Contacts;
import com.sytalor.im.task.ChatGroupTasks;

class ContactsLoadCallback implements ChatGroupTasks.ContactsLoadTask.ContactsListener {
	final ContactsListActivity activity;

	ContactsLoadCallback(ContactsListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onContacts(Contacts contacts) {
		activity.showContacts(contacts);
	}
}
