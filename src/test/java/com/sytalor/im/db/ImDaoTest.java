package com.sytalor.im.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sytalor.im.model.BroadUser;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts store (the former ContactsManager calls, now on ImDao): what the class-list and
 * contact-list syncs write is what the screens read back, and the remapped call sites delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ImDaoTest {

	private static IMClass imClass(String id, String name, String hash) {
		IMClass c = new IMClass();
		c.setClassId(id);
		c.setClassName(name);
		c.setContactHashCode(hash);
		return c;
	}

	private static User user(String classId, String userId, String name, String avatar) {
		User u = new User();
		u.setClassId(classId);
		u.setUserId(userId);
		u.setShowName(name);
		u.setNamePinyin(name);
		u.setAvatar(avatar);
		return u;
	}

	private static ChatRoom room(String classId, String roomId, String members) {
		ChatRoom r = new ChatRoom();
		r.setClassId(classId);
		r.setRoomId(roomId);
		r.setRoomName("room " + roomId);
		r.setUserList(members);
		return r;
	}

	private static Contacts contacts(String hash, ArrayList<ChatRoom> rooms, User... users) {
		Contacts c = new Contacts();
		c.setUsers(new ArrayList<User>(Arrays.asList(users)));
		c.setChatRooms(rooms);
		c.setHashCode(hash);
		return c;
	}

	@Test
	public void classListSyncKeepsContactHashAndDropsLeftClassWithItsMembers() {
		ImDao.saveClassList(new ArrayList<IMClass>(Arrays.asList(imClass("101", "一班", null), imClass("102", "二班", null))));
		ImDao.saveContacts("101", contacts("h1", new ArrayList<ChatRoom>(), user("101", "1", "a", null)));
		ImDao.saveContacts("102", contacts("h2", new ArrayList<ChatRoom>(Arrays.asList(room("102", "0", "2"))),
				user("102", "2", "b", null)));

		// The next sync no longer lists class 102 and renames 101; its list carries no hash code.
		ImDao.saveClassList(new ArrayList<IMClass>(Arrays.asList(imClass("101", "一班改", null))));

		IMClass kept = ImDao.getClassInfo("101");
		assertEquals("一班改", kept.getClassName());
		assertEquals("h1", kept.getContactHashCode());
		assertTrue(ImDao.hasUsersInClass("101"));
		assertFalse(ImDao.hasClass("102"));
		assertFalse(ImDao.hasUsersInClass("102"));
		assertTrue(ImDao.getChatRoomsOfClass("102").isEmpty());
	}

	@Test
	public void contactsResyncReplacesMembersAndKeepsLocalFlags() {
		ImDao.insertClass(imClass("201", "三班", null));
		ImDao.saveContacts("201", contacts("h1", new ArrayList<ChatRoom>(Arrays.asList(room("201", "5", "1,2,9"))),
				user("201", "1", "a", "http://im.test/a.jpg"), user("201", "2", "b", "http://im.test/b.jpg")));
		// Set on the user's page and the chat settings page; the server does not know them.
		ImDao.updateUserFav("201", "1", true);
		ImDao.updateUserBlocked("201", "1", true);

		// The room's member avatars come from the stored users; member 9 is not stored.
		ChatRoom stored = ImDao.getChatRoom("201", "5");
		ImDao.loadRoomAvatars(stored);
		assertArrayEquals(new String[]{"http://im.test/a.jpg", "http://im.test/b.jpg"}, stored.getUserAvatars());

		ImDao.saveContacts("201", contacts("h2", new ArrayList<ChatRoom>(),
				user("201", "1", "a2", null), user("201", "3", "c", null)));

		Contacts read = ImDao.loadContactsCached("201", "h2");
		assertEquals("h2", read.getHashCode());
		assertEquals(2, read.getUsers().size());
		assertEquals("1", read.getUsers().get(0).getUserId());
		assertEquals("3", read.getUsers().get(1).getUserId());
		assertTrue(read.getChatRooms().isEmpty());
		User a = ImDao.getUser("201", "1");
		assertEquals("a2", ImDao.getUserShowName("201", "1"));
		assertTrue(a.isFav());
		assertTrue(a.isBlocked());
		assertNull(ImDao.getUser("201", "2"));
	}

	@Test
	public void remappedCallSitesDeleteWhatTheyName() {
		ImDao.insertUser(user("301", "1", "a", null));
		ImDao.insertUser(user("301", "2", "b", null));
		ImDao.insertChatRoom(room("301", "7", "1,2"));
		BroadUser platform = new BroadUser();
		platform.setBroadId("9001");
		platform.setName("校园号");
		ImDao.insertBroadUser(platform);

		// ClassApi, after the server removed a parent.
		ImDao.deleteUser("301", "2");
		assertFalse(ImDao.hasUser("301", "2"));
		assertTrue(ImDao.hasUser("301", "1"));

		// ExitChatRoomTask reports whether the room was there to leave.
		assertTrue(ImDao.deleteChatRoom("301", "7") > 0);
		assertFalse(ImDao.deleteChatRoom("301", "7") > 0);
		assertNull(ImDao.getChatRoom("301", "7"));

		// A notice names the platform by its JID; the stored one is used without asking the server.
		assertEquals("校园号", ImDao.getBroadUser("9001@im.test", false).getName());
		// ResetPlatformDataTask.
		ImDao.deleteBroadUser("9001");
		assertFalse(ImDao.hasBroadUser("9001"));
	}
}
