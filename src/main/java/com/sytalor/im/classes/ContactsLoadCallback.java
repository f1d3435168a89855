/*
 * Forwards a finished contacts load to ContactsFragment.showContacts, which ignores a null result;
 * loadContacts attaches a new one to each task.
 */
package com.sytalor.im.classes;

import com.sytalor.im.model.Contacts;
import com.sytalor.im.task.ChatGroupTasks;

class ContactsLoadCallback
        implements ChatGroupTasks.ContactsLoadTask.ContactsListener {
    final ContactsFragment fragment;

    ContactsLoadCallback(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onContacts(Contacts contacts) {
        fragment.showContacts(contacts);
    }
}
