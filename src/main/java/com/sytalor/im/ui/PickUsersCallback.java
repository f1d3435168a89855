/*
 * Forwards contacts loaded by ContactsLoadTask straight to the pick-users activity for display,
 * with no finishing or null check.
 */
package com.sytalor.im.ui;

import com.sytalor.im.model.Contacts;
import com.sytalor.im.task.ChatGroupTasks;

/**
 * 选择用户回调类
 */
class PickUsersCallback implements ChatGroupTasks.ContactsLoadTask.ContactsListener {
    final PickUsersActivity activity;

    PickUsersCallback(PickUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContacts(Contacts contacts) {
        this.activity.showContacts(contacts);
    }
}
