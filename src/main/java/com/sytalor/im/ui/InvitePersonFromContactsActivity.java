/*
 * Lists the phone's contacts that have numbers so the user can pick some and send invitations for
 * the class passed in the intent. onCreate sets up the title bar and list view, then starts
 * ContactsLoadTask, which uses loadContacts to append rows to the shared contacts list. The invite
 * button reads the selection from contactsAdapter and runs InviteTask with the class id, the
 * selected numbers as JSON text, and the selected names.
 */
package com.sytalor.im.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.PhoneContactsAdapter;
import com.sytalor.im.model.PhoneContacts;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.InviteTask;
import com.sytalor.im.util.ActivityNavigator;

import java.util.ArrayList;

import org.json.JSONArray;

public class InvitePersonFromContactsActivity extends BaseActivity implements View.OnClickListener {

    ListView contactsList;
    /**
     * Filled by loadContacts. Rows are appended and never cleared, so a second load would
     * duplicate entries.
     */
    ArrayList<PhoneContacts> contacts = new ArrayList<>();
    PhoneContactsAdapter contactsAdapter;
    private String classId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_person_from_contacts);
        classId = getIntent().getStringExtra("class_id");
        initViews();
        new ContactsLoadTask(this).start();
    }


    private final static String[] PROJECTION = {
            Phone.DISPLAY_NAME,
            Phone.NUMBER,
            Phone.PHOTO_ID,
            Phone.CONTACT_ID
    };

    /**
     * Column indexes follow the order of PROJECTION and must change with it.
     */
    private static final int COL_NAME = 0;
    private static final int COL_NUMBER = 1;
    private static final int COL_PHOTO_ID = 2;
    private static final int COL_CONTACT_ID = 3;

    private void initViews() {
        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("请选择联系人");
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
        ((Button) findViewById(R.id.btn_right)).setText(R.string.invite);
        contactsList = (ListView) findViewById(R.id.contacts_list);
    }

    /**
     * Returns false when the provider gives no cursor or the read is denied with a
     * SecurityException, for example without contacts permission. It returns true otherwise, even
     * if no row has a number.
     */
    final boolean loadContacts() {
        // SORT_KEY_PRIMARY exists only from Honeycomb on. Older devices sort by display name.
        String sortKey = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                Phone.SORT_KEY_PRIMARY + " asc " : Phone.DISPLAY_NAME + " asc ";
        Cursor cursor = null;
        boolean query;
        try {
            ContentResolver cr = getContentResolver();
            cursor = cr.query(Phone.CONTENT_URI, PROJECTION, null, null, sortKey);
            query = cursor != null;
            // The query flag also guards the loop, so a null cursor never has moveToNext called on
            // it.
            for (; query && cursor.moveToNext(); ) {
                String number = cursor.getString(COL_NUMBER);
                // Rows with no number are skipped, since an invite needs a number.
                if (TextUtils.isEmpty(number))
                    continue;
                String name = cursor.getString(COL_NAME);
                Long contactId = cursor.getLong(COL_CONTACT_ID);
                Long photoId = cursor.getLong(COL_PHOTO_ID);
                PhoneContacts contact = new PhoneContacts();
                contact.name = name;
                // Numbers are normalized before storing, so the adapter and invite request get the
                // normalized form.
                contact.number = ImageSizeUtil.normalizePhone(number);
                contact.contact_id = contactId;
                contact.photo_id = photoId;
                contacts.add(contact);
            }
        } catch (SecurityException e) {
            query = false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return query;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                JSONArray selectedNumbers = contactsAdapter.getSelectedNumbers();
                // With nothing selected, shows a toast and stops, so no request is sent.
                if (selectedNumbers.length() <= 0) {
                    ActivityNavigator.showToast("请选择联系人");
                    break;
                }
                String inviteName = contactsAdapter.getSelectedNames();
                // The numbers go as one JSON array string. The task takes no execute arguments.
                TaskExecutor.execute(new InviteTask(this, classId, selectedNumbers.toString(), inviteName), new String[0]);
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The base call already finishes the activity; the finish after it is just to be sure. The
        // transition override still has to come after finish to take effect.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }


}
