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

/**
 * Groups three AsyncTasks that do their work off the main thread. The first loads a class's
 * contacts from the local database. The second pushes a changed class image to the server and
 * mirrors it locally. The third creates a chat room behind a cancellable progress dialog. The
 * first two report through an optional listener that must be set before the task finishes. The
 * room task instead holds weak references to its activity and dialog, and on success it opens the
 * new room and backs out of the current screen.
 */
public class ChatGroupTasks {
	/**
	 * includeAll chooses ImDao.loadContacts over ImDao.loadContactsCached for the same class and
	 * hash. The execute parameters are ignored.
	 */
	public static class ContactsLoadTask extends AsyncTask<String, Integer, Contacts> {
		public interface ContactsListener {
			public void onContacts(Contacts contacts);
		}

		private ContactsListener listener;
		private String classId;
		private String contactHashCode;
		private boolean includeAll = false;

		public ContactsLoadTask(String classId, String contactHashCode, boolean includeAll) {
			this.classId = classId;
			this.contactHashCode = contactHashCode;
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
			return includeAll ? ImDao.loadContacts(classId, contactHashCode) : ImDao.loadContactsCached(
					classId, contactHashCode);
		}

		protected void onContactsLoaded(Contacts contacts) {
			if (listener != null) {
				listener.onContacts(contacts);
			}
		}
	}

	/**
	 * The local database is written only after the server accepts the change, so a failed request
	 * leaves the cached image as it was. The listener gets back the same key and avatar flag the
	 * task was built with.
	 */
	public static class ContactUpdateTask extends AsyncTask<String, Integer, Boolean> {
		public interface ContactUpdateListener {
			public void onContactUpdated(String urlKey, boolean isAvatar, boolean isSuccess);
		}

		private String classId, urlKey;
		private boolean isAvatar;
		private ContactUpdateListener listener;

		public ContactUpdateTask(String classId, String urlKey, boolean isAvatar) {
			this.classId = classId;
			this.urlKey = urlKey;
			this.isAvatar = isAvatar;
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
			boolean isSuccess = ClassStateApi.updateClassImage(classId, urlKey, isAvatar);
			if (isSuccess) {
				ImDao.updateClassImage(classId, urlKey, isAvatar);
			}
			return isSuccess;
		}

		protected void onContactUpdated(Boolean isSuccess) {
			if (listener != null) {
				listener.onContactUpdated(urlKey, isAvatar, isSuccess);
			}
		}
	}

	/**
	 * Creates a chat room. The result will be passed to "onRoomCreated" on completion.
	 */
	public static class CreateRoomTask extends AsyncTask<String, Integer, ChatRoom> {
		/**
		 * Weak references let the activity and dialog be collected if the screen goes away while
		 * the request runs.
		 */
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
				// Cancelling this dialog cancels the task through CreateRoomCancelListener, and
				// AsyncTask then skips onPostExecute, so onRoomCreated never runs.
				Dialog dialog = activity.showProgressDialog("创建房间中...", new CreateRoomCancelListener(this));
				dialogRef = new WeakReference<Dialog>(dialog);
			}
		}

		protected ChatRoom createRoom(String[] params) {
			return ChatRoomApi.createChatRoom(roomName, members);
		}

		protected void onRoomCreated(ChatRoom room) {
			// The result is shown only while both the activity and its dialog are still reachable.
			// A null room means creation failed and only a toast appears; otherwise the chat opens
			// and onBackPressed leaves the current screen.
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
