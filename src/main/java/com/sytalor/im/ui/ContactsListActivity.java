/*
 * Lists the contacts of the class passed as the IMClass extra, with a letter bar that jumps to
 * index titles. loadContacts cancels any load still running, starts a
 * ChatGroupTasks.ContactsLoadTask and reports through ContactsLoadCallback, after which
 * showContacts builds the adapter. Contacts are loaded again on a local contacts-sync broadcast
 * for the same class id, on the right icon, and on resume after request 104 returned RESULT_OK.
 * The receiver is registered in onCreate and unregistered in onDestroy, and the shared
 * ContactIndexer instance behind the letter bar is reset on back.
 */
package com.sytalor.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ContactsListAdapter;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.util.ContactIndexer;
import com.sytalor.im.view.LetterListView;

public class ContactsListActivity extends BaseActivity implements View.OnClickListener {
    IMClass classInfo;
    ContactsListAdapter contactsAdapter;

    private ListView listView;
    private LetterListView letterListView;
    private ChatGroupTasks.ContactsLoadTask loadTask = null;

    /**
     * Set when request 104 returns RESULT_OK; while true, onResume reloads the contacts without
     * the loading indicator.
     */
    boolean needReload = false;
    private ContactsSyncReceiver syncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list_view);

        classInfo = (IMClass) getIntent().getSerializableExtra("IMClass");
        initViews();
        syncReceiver = new ContactsSyncReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sytalor.im.sync.contacts_list");
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);
        loadContacts(true);
    }

    private void initViews() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        findViewById(R.id.icon_right).setOnClickListener(this);

        title.setText(classInfo.getClassName());

        listView = (ListView) findViewById(R.id.contacts_list);
        letterListView = (LetterListView) findViewById(R.id.contacts_letter_list);
        letterListView.setOnLetterChangeListener(new LetterSelectListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload)
            loadContacts(false);
    }

    /**
     * The task gets the class id, the class's contact hash code and showLoading; keeping it in
     * loadTask lets a later call cancel it first.
     */
    public void loadContacts(boolean showLoading) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new ChatGroupTasks.ContactsLoadTask(classInfo.getClassId(), classInfo.getContactHashCode(), showLoading);
        loadTask.setListener(new ContactsLoadCallback(this));
        TaskExecutor.execute(loadTask);
    }

    /**
     * Builds a new adapter for each result and rebinds the item click listener; the letter bar is
     * shown only for teachers and is not hidden here.
     */
    void showContacts(Contacts contacts) {
        contactsAdapter = new ContactsListAdapter(this, classInfo, contacts, false);
        listView.setAdapter(contactsAdapter);
        listView.setOnItemClickListener(new ContactsItemClickListener(this));
        if (classInfo.isTeacher())
            letterListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && 104 == requestCode) {
            needReload = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_layout:
            onBackPressed();

            break;
        case R.id.icon_right:
            // Clearing the adapter first empties the list while the manual reload, with its
            // loading indicator, runs.
            listView.setAdapter(null);
            loadContacts(true);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
    }

    private class LetterSelectListener implements LetterListView.LetterChangeListener {

        /**
         * Scrolls to the row ContactIndexer gives for the letter and shows the title at that row;
         * -1 means no such title, and the list stays where it is.
         */
        @Override
        public void onLetterChanged(String letter) {
            ContactIndexer indexer = ContactIndexer.getInstance();
            int position = indexer.getPositionByTitle(letter);
            if (position != -1) {
                listView.setSelection(position);
                letterListView.showLetter(indexer.getTitleByPosition(position));
            }

        }
    }

    /**
     * Resets the shared ContactIndexer instance before finishing with the slide-out transition.
     */
    @Override
    public void onBackPressed() {
        ContactIndexer.resetInstance();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    /**
     * Reloads without the loading indicator only when the broadcast's classId extra equals this
     * activity's class id; broadcasts for other classes are ignored.
     */
    class ContactsSyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sytalor.im.sync.contacts_list".equals(action)) {
                String classId = intent.getStringExtra("classId");
                if (classInfo != null && classInfo.getClassId().equals(classId)) {
                    loadContacts(false);
                }
            }
        }
    }
}
