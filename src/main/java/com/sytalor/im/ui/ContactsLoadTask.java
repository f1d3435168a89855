package com.sytalor.im.ui;

import com.sytalor.im.sdk.base.BaseTask;

/**
 * Loads phone contacts through the activity, then posts the boolean result to the UI thread as a
 * ContactsLoadResultRunnable.
 */
class ContactsLoadTask extends BaseTask {
    final InvitePersonFromContactsActivity activity;

    ContactsLoadTask(InvitePersonFromContactsActivity context) {
        activity = context;
    }

    @Override
    public void execute() {
        boolean success = activity.loadContacts();
        activity.runOnUiThread(new ContactsLoadResultRunnable(this, success));
    }
}
