package com.sytalor.im.ui;

import com.sytalor.im.adapter.PhoneContactsAdapter;
import com.sytalor.im.util.ActivityNavigator;

/**
 * UI-thread half of contact loading: on success it wraps the activity's loaded contacts in a new
 * PhoneContactsAdapter and attaches it to the list.
 */
class ContactsLoadResultRunnable implements Runnable {
    final ContactsLoadTask task;
    final boolean success;

    ContactsLoadResultRunnable(ContactsLoadTask contactsLoadTask, boolean success) {
        task = contactsLoadTask;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            task.activity.contactsAdapter = new PhoneContactsAdapter(task.activity, task.activity.contacts);
            task.activity.contactsList.setAdapter(task.activity.contactsAdapter);
        } else {
            // On failure the list keeps its adapter and a toast suggests the contacts permission
            // may be disabled.
            ActivityNavigator.showToast("获取联系人失败，确认是否禁用了查看联系人权限");
        }
    }
}
