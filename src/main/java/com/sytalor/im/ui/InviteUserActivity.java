/*
 * Lets the user pick contacts from a class contact list and invite them into an existing chat room
 * passed in the intent as "room". Each time the screen resumes, ContactsLoadTask loads contacts in
 * the background and hands them back through a weak reference to showContacts, which builds the
 * adapter with the room's current members. Tapping a row toggles that user's selected flag and
 * mirrors the choice as a small avatar in the selection strip, keyed by user id, while the confirm
 * button shows the count. Confirm collects the selected user rows and, with a network, runs
 * InviteTask, which shows a progress dialog, calls the room API and closes the screen on success.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ClassContactsAdapter;
import com.sytalor.im.classapi.ChatRoomApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择联系人并添加到讨论组
 * 
 */
public class InviteUserActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Null until the first contact load finishes; the confirm handler treats a null adapter as
	 * having zero rows.
	 */
	private ClassContactsAdapter adapter;
    /**
     * Chat room read from the intent; onCreate finishes the activity when it is missing, and later
     * methods read it without a null check.
     */
    ChatRoom room;
	private LinearLayout selectedUsersLayout;
	private ListView contactsList;
	private Button confirmButton;
	private Contacts contacts;
	/**
	 * Maps a user id to the avatar view added for that selection, so deselecting removes exactly
	 * that view, and the map's size gives the count on the confirm button.
	 */
	private HashMap<String, ImageView> selectedAvatars = new HashMap<String, ImageView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_contacts_list);
		
		Intent intent = getIntent();
		room = (ChatRoom) intent.getSerializableExtra("room");
        if (room == null) {
            finish();
            return;
        }
        
		contactsList = (ListView) findViewById(R.id.contacts_list);
		
		findViewById(R.id.select_user_title).setVisibility(View.VISIBLE);
		findViewById(R.id.select_user_layout).setVisibility(View.VISIBLE);
		selectedUsersLayout = (LinearLayout) findViewById(R.id.select_user);
		
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);

		((TextView) findViewById(R.id.title)).setText("添加参与人");
		((TextView) findViewById(R.id.subtitle)).setText(R.string.cancel);
		findViewById(R.id.back_layout).setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen becomes visible. Passing false makes ContactsLoadTask call
        // ImDao.loadContactsCached.
        loadContacts(false);
    }
	
	/**
	 * Called from ContactsLoadTask after a load; it does nothing for a null result or a finishing
	 * activity, and otherwise replaces the adapter with one built from the new contacts and the
	 * room's current members.
	 */
	void showContacts() {
        if(contacts != null && !isFinishing()) {
            adapter = new ClassContactsAdapter(this, contacts, room.getUserList(), true);
            contactsList.setAdapter(adapter);
            contactsList.setOnItemClickListener(this);
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles the row's selection flag, redraws the list so the row shows the new state, then
		// adds or removes the matching avatar.
		User u = (User) adapter.getItem(position);
		u.setSelected(!u.isSelected());
		adapter.notifyDataSetChanged();
		updateSelectedAvatars(u);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.confirm: {
			// Ids of selected users, gathered by walking every adapter row; before contacts have
			// loaded the list stays empty and the prompt below is shown.
			ArrayList<String> addIds = new ArrayList<String>();
			// Only TYPE_USER rows are cast to User; rows of other types are skipped.
			for(int i = 0, c = adapter == null ? 0 : adapter.getCount() ; i < c ; i ++) {
				if (adapter.getItemViewType(i) == ClassContactsAdapter.TYPE_USER) {
					User u = (User) adapter.getItem(i);
					if (u.isSelected()) {
						addIds.add(u.getUserId());
					}
				}
			}
			
			// With nothing selected, show a prompt and keep the screen open.
			if(addIds.size() == 0) {
			    ActivityNavigator.showToast("请选择联系人");
			    return;
			}
			
			// The invite is sent only when a network is available; otherwise a toast is shown and
			// nothing is sent.
			if(NetworkUtil.isNetworkAvailable()) {
			    InviteTask task = new InviteTask(this, room.getClassId(), room.getRoomId(), addIds);
                TaskExecutor.execute(task, new String[0]);
			} else {
			    ActivityNavigator.showToast("网络未连接");
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Keeps the avatar strip in step with u's new selection state. A selected user gets a square
	 * avatar sized by the size_30dp dimension with a size_6dp left margin, inserted just before
	 * the strip's last child so that child stays at the end; with three children present, the
	 * avatar goes in at index 2. Deselecting removes the stored view if one exists. The button
	 * then shows the number of stored avatars, for example "确定(2)".
	 */
	private void updateSelectedAvatars(User u) {
		if(u.isSelected()) {
			int size = getResources().getDimensionPixelSize(R.dimen.size_30dp);
			ImageView avatar = new ImageView(this);
			avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
			avatar.setLayoutParams(new ViewGroup.LayoutParams(size, size));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = getResources().getDimensionPixelSize(R.dimen.size_6dp);
			selectedUsersLayout.addView(avatar, selectedUsersLayout.getChildCount() - 1, params);
			ImageUtils.showImageWithDefault(u.getAvatar(), avatar, R.drawable.avatar_person);
			selectedAvatars.put(u.getUserId(), avatar);
		} else {
			ImageView iv = selectedAvatars.remove(u.getUserId());
			if(iv != null) {
				selectedUsersLayout.removeView(iv);
			}
		}
		confirmButton.setText(String.format("确定(%d)", selectedAvatars.size()));
	}
	
	/**
	 * Closes with a slide-right animation; InviteTask also calls this to leave the screen after a
	 * successful invite.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Starts a background load for the room's class with a null room id; refresh becomes
	 * ContactsLoadTask's fromCache flag, so true selects ImDao.loadContacts and false selects
	 * loadContactsCached.
	 */
	public void loadContacts(boolean refresh) {
        ContactsLoadTask task = new ContactsLoadTask(this, room.getClassId(), null, refresh);
        TaskExecutor.execute(task, new String[0]);
    }
	
	/**
	 * Holds the activity weakly so a pending load does not keep a closed screen alive; if the
	 * activity has been collected, the result is dropped.
	 */
	static class ContactsLoadTask extends AsyncTask<String, Void, Contacts> {
        private WeakReference<InviteUserActivity> refActivity;
        private boolean fromCache = false;
        private String classId, roomId;
        
        public ContactsLoadTask(InviteUserActivity activity, String classId, String roomId, boolean fromCache) {
            refActivity = new WeakReference<InviteUserActivity>(activity);
            this.classId = classId;
            this.roomId = roomId;
            this.fromCache = fromCache;
        }

        @Override
        protected Contacts doInBackground(String... params) {
            return fetchContacts(params);
        }

        /**
         * The string params are unused; the data source is chosen by fromCache alone.
         */
        protected Contacts fetchContacts(String... params) {
            Contacts c;
            if (fromCache) {
                c = ImDao.loadContacts(classId, roomId);
            } else {
                c = ImDao.loadContactsCached(classId, roomId);
            }
            return c;
        }

        @Override
        protected void onPreExecute() {
           
        }

        @Override
        protected void onPostExecute(Contacts result) {
            onContactsLoaded(result);
        }
        
        /**
         * Runs on the main thread through onPostExecute and stores the result even when null,
         * leaving showContacts to decide whether to display it.
         */
        protected void onContactsLoaded(Contacts result) {
            InviteUserActivity activity = refActivity.get();
            if(activity != null) {
                activity.contacts = result;
                activity.showContacts();
            }
        }
    }
	
	/**
	 * Sends the invitation off the main thread while a progress dialog is shown; the activity and
	 * the dialog are both held weakly, so the task keeps neither alive.
	 */
	static class InviteTask extends AsyncTask<String, Void, Boolean> {
        private WeakReference<BaseActivity> activityRef;
        private WeakReference<Dialog> progressDialog = null;
        private ArrayList<String> userIds;
        private String classId;
        private String roomId;
        
        public InviteTask(BaseActivity activity, String classId, String roomId, ArrayList<String> ids) {
            activityRef = new WeakReference<BaseActivity>(activity);
            this.classId = classId;
            this.roomId = roomId;
            this.userIds = ids;
        }
        
        @Override
        protected void onPreExecute() {
            BaseActivity activity = activityRef.get();
            if(activity != null) {
                // The dialog is kept so onInviteResult can dismiss it when the call returns.
                Dialog dlg = activity.showProgressDialog("添加参与人中...", new InviteCancelListener(this));
                progressDialog = new WeakReference<Dialog>(dlg);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return invite(params);
        }

        protected Boolean invite(String... params) {
            return ChatRoomApi.inviteUsers(classId, roomId, userIds);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onInviteResult(result);
        }
        
        protected void onInviteResult(Boolean result) {
            // The result is acted on only when both the activity and the dialog are still
            // reachable; otherwise nothing is shown.
            Dialog dlg = progressDialog.get();
            BaseActivity activity = activityRef.get();
            if(activity != null && dlg != null) {
                activity.dismissDialog(dlg);
               // Success leaves the screen through onBackPressed; failure shows a toast and keeps
               // the screen open with its selections, so the user can confirm again.
               if(result) {
                   activity.onBackPressed();
               } else {
                   ActivityNavigator.showToast("添加联系人失败");
               }
            }
        }
    }
	
}
