/*
 * Lets the user tick contacts of the IMClass passed in the intent and forwards the choice to a
 * publishing screen. onCreate reads the extras and starts a ContactsLoadTask; showContacts
 * installs the adapter once contacts are given. Row taps and the select-all button keep
 * selectedIds, each user's selected flag and the button labels in step, and confirm gathers the
 * chosen users by scanning the adapter.
 */
package com.sytalor.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ClassContactsAdapter;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.util.ActivityNavigator;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 选择联系人
 */
public class PickUsersActivity extends BaseActivity implements
	View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView contactsList;
	private ChatGroupTasks.ContactsLoadTask loadTask = null;
	private ClassContactsAdapter contactsAdapter;
	private IMClass imClass;
	private int scope;
	private Button selectAllButton;
	/**
	 * User ids currently ticked; kept in step with each User's selected flag and used for the
	 * counts and the select-all label.
	 */
	private HashSet<String> selectedIds = new HashSet<String>();
	private Button confirmButton;
	/**
	 * s_type from the intent; 4 routes confirm to the parent-state publisher, any other value to
	 * the class-state publisher.
	 */
	private int sType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_user_list);
		Intent intent = getIntent();
		setIntent(intent);
		this.imClass = (IMClass) intent.getExtras().getSerializable("IMClass");
		this.sType = intent.getExtras().getInt("s_type");
		this.scope = intent.getExtras().getInt("scope");
		// Without a class there is nothing to load, so the screen closes before any view is set
		// up.
		if (imClass == null) {
			this.finish();
			return;
		}
		
		String title = imClass.getDisplayName();
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.subtitle)).setText(R.string.cancel);
		selectAllButton = (Button) findViewById(R.id.btn_right);
		selectAllButton.setText(R.string.select_all);
		selectAllButton.setVisibility(View.VISIBLE);
		selectAllButton.setOnClickListener(this);

		findViewById(R.id.back_layout).setOnClickListener(this);

		contactsList = (ListView) findViewById(R.id.contacts_list);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		loadContacts();
	}
	/**
	 * 加载联系人列表
	 */
	public void loadContacts() {
		// A load that has not finished is cancelled before a new one starts.
		if (loadTask != null) {
			if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadTask.cancel(true);
			}
		}

		loadTask = new ChatGroupTasks.ContactsLoadTask(imClass.getClassId(),
				imClass.getContactHashCode(), false);
		loadTask.setListener(new PickUsersCallback(this));

		TaskExecutor.execute(loadTask);
	}

	public void showContacts(Contacts contacts) {
		// A null result leaves the list without an adapter, so row taps do nothing and the
		// select-all button is ignored.
		if (contacts != null) {
			contactsAdapter = new ClassContactsAdapter(this, contacts, true);
			contactsList.setAdapter(contactsAdapter);
			contactsList.setOnItemClickListener(this);
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User user = (User) contactsAdapter.getItem(position);
		// Toggles the user's flag and mirrors it in selectedIds; with 5 users and 4 ticked,
		// ticking the fifth makes the set size equal countUsers, so the button reads select none.
		user.setSelected(!user.isSelected());
		contactsAdapter.notifyDataSetChanged();
		if (user.isSelected()) {
			selectedIds.add(user.getUserId());
		} else {
			selectedIds.remove(user.getUserId());
		}
		if (selectedIds.size() == contactsAdapter.countUsers()) {
			selectAllButton.setText(R.string.select_none);
		} else {
			selectAllButton.setText(R.string.select_all);
		}
		refreshConfirmText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.confirm:
			if (selectedIds.size() <= 0) {
				ActivityNavigator.showToast("请选择联系人");
			} else {
				ArrayList<User> atUsers = new ArrayList<User>(selectedIds.size());
				boolean atAll = true;
				User atUser = null;
				// Builds the list from the adapter's selected flags rather than selectedIds; atAll
				// stays true only if no User row is unticked, and rows that are not User are
				// skipped.
				for (int i = 0; i < contactsAdapter.getCount(); i++) {
					Object obj = contactsAdapter.getItem(i);
					if (obj instanceof User) {
						atUser = (User) obj;
						if (atUser.isSelected()) {
							atUsers.add(atUser);
						} else {
							atAll = false;
						}
					}
				}
				
				// Both openers receive the original intent along with the chosen users and the all
				// flag.
				if (sType == 4) {
					ActivityNavigator.openPublishParentStateWithIntent(this, getIntent(),
							atUsers, atAll);
				} else {
					ActivityNavigator.openPublishClassState(this, getIntent(),
							atUsers, atAll);
				}
			}
			
			break;
		case R.id.btn_right:
			// Ignored until contacts have been shown.
			if (contactsAdapter == null) {
				break;
			}
			// With all 5 of 5 ticked this clears every flag and the set; otherwise it replaces
			// selectedIds with the ids selectAllUsers returns, leaving it empty if that is null.
			if (selectedIds.size() == contactsAdapter.countUsers()) {
				selectAllButton.setText(R.string.select_all);
				contactsAdapter.clearSelection();
				selectedIds.clear();
			} else {
				selectAllButton.setText(R.string.select_none);
				selectedIds.clear();
				HashSet<String> tempIds = contactsAdapter.selectAllUsers();
				if (tempIds != null) {
					selectedIds.addAll(tempIds);
				}
			}
			refreshConfirmText();
			break;
		}
	}
	
	private void refreshConfirmText() {
		// Shows the count, so 3 ticked gives 确定(3).
		String confirmText = String.format("确定(%d)", selectedIds.size());
		confirmButton.setText(confirmText);
	}
}
