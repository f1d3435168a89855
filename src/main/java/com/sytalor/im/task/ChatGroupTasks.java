package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;

import com.sytalor.im.classapi.ChatRoomApi;
import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ChatGroupTasks {
	public static class ContactsLoadTask extends AsyncTask<String, Integer, Contacts> {
		public interface ContactsListener {
			public void onContacts(Contacts contacts);
		}

		private ContactsListener listener;
		private String classId;
		private String userId;
		private boolean includeAll = false;

		public ContactsLoadTask(String classId, String userId, boolean includeAll) {
			this.classId = classId;
			this.userId = userId;
			this.includeAll = includeAll;
		}

		public void setListener(ContactsListener listener) {
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Contacts doInBackground(String... params) {
			return loadContacts(params);
		}

		@Override
		protected void onPostExecute(Contacts result) {
			onContactsLoaded(result);
		}

		protected Contacts loadContacts(String[] params) {
			return includeAll ? ImDao.loadContacts(classId, userId) : ImDao.loadContactsCached(
					classId, userId);
		}

		protected void onContactsLoaded(Contacts contacts) {
			if (listener != null) {
				listener.onContacts(contacts);
			}
		}
	}

	public static class ContactUpdateTask extends AsyncTask<String, Integer, Boolean> {
		public interface ContactUpdateListener {
			public void onContactUpdated(String userId, boolean flag, boolean isSuccess);
		}

		private String classId, userId;
		private boolean flag;
		private ContactUpdateListener listener;

		public ContactUpdateTask(String classId, String userId, boolean flag) {
			this.classId = classId;
			this.userId = userId;
			this.flag = flag;
		}

		public void setListener(ContactUpdateListener listener) {
			this.listener = listener;
		}

		/**
		 * Has no parameters.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			return updateContact(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onContactUpdated(result);
		}

		protected Boolean updateContact(String[] params) {
			boolean isSuccess = ClassStateApi.updateClassImage(classId, userId, flag);
			if (isSuccess) {
				ImDao.updateClassImage(classId, userId, flag);
			}
			return isSuccess;
		}

		protected void onContactUpdated(Boolean isSuccess) {
			if (listener != null) {
				listener.onContactUpdated(userId, flag, isSuccess);
			}
		}
	}

	/**
	 * Creates a chat room. The result will be passed to "onRoomCreated" on completion.
	 */
	public static class CreateRoomTask extends AsyncTask<String, Integer, ChatRoom> {
		private WeakReference<BaseActivity> activityRef;
		private WeakReference<Dialog> dialogRef = null;
		private String roomName;
		private ArrayList<String> members;

		public CreateRoomTask(BaseActivity activity, String roomName, ArrayList<String> members) {
			activityRef = new WeakReference<BaseActivity>(activity);
			this.roomName = roomName;
			this.members = members;
		}

		@Override
		protected ChatRoom doInBackground(String... params) {
			return createRoom(params);
		}

		@Override
		protected void onPostExecute(ChatRoom result) {
			onRoomCreated(result);
		}

		@Override
		protected void onPreExecute() {
			BaseActivity activity = activityRef.get();
			if (activity != null) {
				Dialog dialog = activity.showProgressDialog("创建房间中...", new CreateRoomCancelListener(this));
				dialogRef = new WeakReference<Dialog>(dialog);
			}
		}

		protected ChatRoom createRoom(String[] params) {
			return ChatRoomApi.createChatRoom(roomName, members);
		}

		protected void onRoomCreated(ChatRoom room) {
			Dialog dialog = dialogRef.get();
			BaseActivity activity = activityRef.get();
			if (activity != null && dialog != null) {
				activity.dismissDialog(dialog);
				if (room != null) {
					ActivityNavigator.openChatWithRoom(activity, room);
					activity.onBackPressed();
				} else {
					ActivityNavigator.showToast("创建聊天室失败");
				}
			}
		}
	}
}
