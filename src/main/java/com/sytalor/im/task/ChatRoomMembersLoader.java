package com.sytalor.im.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

/**
 * Builds the member list of a chat room in the background and reports it, together with the
 * possibly refreshed room, to an optional listener. Room id "0" stands for every user of the
 * class. Other rooms come from the local cache. If the cache has no member list and the network is
 * up, the room is fetched from the server; if a cached list exists, a ChatRoomSyncTask refetches
 * the room in the background.
 */
public class ChatRoomMembersLoader extends AsyncTask<String, Integer, ArrayList<User>> {
	public interface MembersListener {
		public void onMembersLoaded(ChatRoom room, ArrayList<User> userList);
	}

	private MembersListener listener;

	ChatRoom room;

	public ChatRoomMembersLoader(ChatRoom room) {
		this.room = room;
	}

	public void setListener(MembersListener l) {
		listener = l;
	}

	@Override
	protected ArrayList<User> doInBackground(String... params) {
		return loadMembers(params);
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		deliverMembers(result);
	}

	protected ArrayList<User> loadMembers(String... params) {
		ArrayList<User> userList = null;
		if (room == null) {
			// no chat room
		} else if ("0".equals(room.getRoomId())) {
			userList = ImDao.getUsersOfClass(room.getClassId());
		} else {
			ChatRoom cached = ImDao.getChatRoom(room.getClassId(), room.getRoomId());
			if (NetworkUtil.isNetworkAvailable()) {
				if (cached != null && cached.getUserList() != null) {
					new ChatRoomSyncTask(this).start();
				} else {
					cached = ClassApi.fetchChatRoom(room.getClassId(), room.getRoomId());
				}
			}
			if (cached != null && cached.getUserList() != null) {
				// The member string is comma separated. Empty entries are skipped, the current
				// user's id adds the stored self object, and ids ImDao cannot find are dropped.
				// For example, "5,,9" leads to two lookups.
				String[] userArray = cached.getUserList().split(",");
				userList = new ArrayList<User>(userArray.length);
				User self = UserPrefs.getUser();
				for (String uid : userArray) {
					if (TextUtils.isEmpty(uid)) {
						continue;
					} else if (!uid.equals(self.getUserId())) {
						User user = ImDao.getUser(room.getClassId(), uid);
						if (user != null) {
							userList.add(user);
						}
					} else {
						userList.add(self);
					}
				}
				// The listener receives this cached or fetched copy instead of the room the loader
				// was built with.
				room = cached;
			}
		}
		return userList;
	}

	protected void deliverMembers(ArrayList<User> userList) {
		if (listener != null) {
			// When no list was built but a room exists, the listener still gets a list holding
			// only the current user.
			if (userList == null && room != null) {
				User self = UserPrefs.getUser();
				userList = new ArrayList<User>(1);
				userList.add(self);
			}
			listener.onMembersLoaded(room, userList);
		}
	}
}
