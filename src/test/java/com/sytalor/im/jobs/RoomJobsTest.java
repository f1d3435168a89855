package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.ui.ChatPageActivity;
import com.sytalor.im.ui.ClassGroupInfoActivity;
import com.sytalor.im.ui.CreateChatRoomActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.UserChatSettingActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 19 (discussion rooms) and 20 (class group info), with the rules of gagged members: the
 * user on the app, the others as plain XMPP clients on Prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {

	@After
	public void logout() {
		ChatJobs.logout();
	}

	private static int history(String classId, String roomId) {
		return MessageDao.queryChatHistory(UserPrefs.getUserKey(classId), classId + "_" + roomId + "@conference.im.test",
				1, Long.MAX_VALUE).size();
	}

	private static Message groupMessage(Store.SchoolClass k, String text) {
		Message m = new Message(k.id + "_0@conference.im.test", Message.Type.groupchat);
		m.setBody(text);
		m.setProperty("message_type", 1);
		m.setProperty("message_time", System.currentTimeMillis());
		return m;
	}

	/** Opens the conversation row holding text on the recent tab. */
	private static Activity openRecent(Activity main, String text) {
		ChatJobs.tab(main, 1);
		ListView recent = (ListView) main.findViewById(R.id.recent_list);
		assertTrue(Host.until(() -> ChatJobs.tapRow(recent, text), 10000));
		return ChatJobs.next(main, 5000);
	}

	private static void confirmDialogInput(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.username_edit)).setText(text);
		d.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void discussionRoomIsCreatedUsedAndManaged() throws Exception {
		String tp = ChatJobs.account("王老师");
		String t = ChatJobs.id(tp);
		String p1 = ChatJobs.id(ChatJobs.account("李四"));
		String p2 = ChatJobs.id(ChatJobs.account("赵六"));
		Store.SchoolClass k = ChatJobs.classOf("二班", t, p1, p2);
		try (ChatJobs.Peer peer1 = new ChatJobs.Peer(p1); ChatJobs.Peer peer2 = new ChatJobs.Peer(p2)) {
			Activity main = ChatJobs.login(tp, ChatJobs.PASSWORD);
			// The create screen, as the room settings' "add" opens it when there is no room yet
			// (nothing in the app opens those settings without a room).
			Activity create = ChatJobs.start(CreateChatRoomActivity.class, new Intent(main, CreateChatRoomActivity.class));
			ListView contacts = (ListView) create.findViewById(R.id.contacts_list);
			assertTrue(Host.until(() -> ChatJobs.tapRow(contacts, "李四爸爸"), 5000));
			assertTrue(ChatJobs.tapRow(contacts, "赵六爸爸"));
			create.findViewById(R.id.confirm).performClick();
			Activity chat = ChatJobs.next(create, 10000);
			Store.Room room = k.rooms.values().stream().filter(r -> !"0".equals(r.id)).findFirst().get();
			assertEquals("[" + t + ", " + p1 + ", " + p2 + "]", room.members.toString());
			assertTrue(Host.until(() -> Host.texts(chat).contains(room.name), 3000));

			// a message to the room reaches both parents through Prosody
			((EditText) chat.findViewById(R.id.msg_input)).setText("周五开班会");
			chat.findViewById(R.id.send_text).performClick();
			Message got1 = peer1.next("周五开班会", 10000), got2 = peer2.next("周五开班会", 10000);
			assertNotNull(got1);
			assertNotNull(got2);
			assertEquals(k.id + "_" + room.id + "@conference.im.test/" + k.id + "_" + t, got1.getFrom());
			assertEquals(Message.Type.groupchat, got2.getType());
			assertTrue(Host.until(() -> history(k.id, room.id) == 1, 3000));
			String roomJid = k.id + "_" + room.id + "@conference.im.test";
			assertTrue(Host.until(() -> NoticeDao.listLatest().stream().anyMatch(n -> roomJid.equals(n.getFrom())), 3000));

			chat.findViewById(R.id.icon_right).performClick();
			Activity set = ChatJobs.next(chat, 5000);
			assertEquals(UserChatSettingActivity.class, set.getClass());
			View screen = set.getWindow().getDecorView();
			assertTrue(Host.until(() -> Host.find(screen, "删除") != null, 5000));

			// rename
			set.findViewById(R.id.chat_room_layout).performClick();
			confirmDialogInput("家委会");
			assertTrue(Host.until(() -> Host.texts(set).contains("家委会"), 5000));
			assertEquals("家委会", room.name);
			// mute notifications
			set.findViewById(R.id.notify_switch).performClick();
			assertTrue(Host.until(() -> room.quiet.contains(t) && !ImDao.getChatRoom(k.id, room.id).isNotify(), 5000));
			// the switch's answer reaches the screen, which rebuilds its member grid
			Host.runUntil(() -> false, 500);
			// remove a member (edit mode, then the member)
			Host.tap(screen, "删除");
			Host.tap(screen, "赵六爸爸");
			assertTrue(Host.until(() -> Host.find(screen, "赵六爸爸") == null, 5000));
			assertTrue(Host.until(() -> !room.members.contains(p2), 5000));
			set.findViewById(R.id.user_list_layout).performClick();
			// invite them again
			Host.tap(screen, "添加");
			Activity invite = ChatJobs.next(set, 5000);
			ListView candidates = (ListView) invite.findViewById(R.id.contacts_list);
			assertTrue(Host.until(() -> ChatJobs.tapRow(candidates, "赵六爸爸"), 5000));
			invite.findViewById(R.id.confirm).performClick();
			assertTrue(Host.until(() -> invite.isFinishing(), 5000));
			assertTrue(room.members.contains(p2));
			// delete the history (messages and the conversation)
			Host.tap(screen, "清空聊天记录");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.until(() -> history(k.id, room.id) == 0, 5000));
			assertTrue(NoticeDao.listLatest().stream().noneMatch(n -> roomJid.equals(n.getFrom())));
			// leave: back on the main screen, the room gone from the phone too
			Host.tap(screen, "删除并退出");
			Activity after = ChatJobs.next(set, 5000);
			assertEquals(MainActivity.class, after.getClass());
			assertFalse(room.members.contains(t));
			assertNull(ImDao.getChatRoom(k.id, room.id));
		}
	}

	@Test
	public void classGroupInfoSetsNoticeMutesAndSilences() throws Exception {
		String tp = ChatJobs.account("王老师");
		String t = ChatJobs.id(tp);
		String p = ChatJobs.id(ChatJobs.account("李四"));
		Store.SchoolClass k = ChatJobs.classOf("三班", t, p);
		Store.Room all = k.rooms.get("0");
		try (ChatJobs.Peer parent = new ChatJobs.Peer(p)) {
			Activity main = ChatJobs.login(tp, ChatJobs.PASSWORD);
			parent.conn.sendPacket(groupMessage(k, "老师好"));
			Activity chat = openRecent(main, "老师好");
			assertTrue(Host.until(() -> Host.texts(chat).contains("实验小学三班"), 5000));
			chat.findViewById(R.id.icon_right).performClick();
			Activity info = ChatJobs.next(chat, 5000);
			assertEquals(ClassGroupInfoActivity.class, info.getClass());
			View screen = info.getWindow().getDecorView();
			assertTrue(Host.until(() -> Host.find(screen, "禁言") != null, 5000));

			// class notice
			info.findViewById(R.id.class_notice_layout).performClick();
			confirmDialogInput("明天开家长会");
			assertTrue(Host.until(() -> Host.texts(info).contains("明天开家长会"), 5000));
			assertEquals("明天开家长会", all.notice);
			// mute a member: the mute entry, then the member
			Host.tap(screen, "禁言");
			Host.tap(screen, "李四爸爸");
			assertTrue(Host.until(() -> k.members.get(p).gag, 5000));
			assertTrue(Host.texts(info).toString(), Host.texts(info).contains("2人"));
			// notification switch
			info.findViewById(R.id.notify_switch).performClick();
			assertTrue(Host.until(() -> all.quiet.contains(t), 5000));
			// delete the history
			assertEquals(1, history(k.id, "0"));
			Host.tap(screen, "清空聊天记录");
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(Host.until(() -> history(k.id, "0") == 0, 5000));

			// the muted parent's next message is refused by the server
			parent.conn.sendPacket(groupMessage(k, "还能说话吗"));
			Message refused = parent.next(m -> m.getType() == Message.Type.error, 5000);
			assertNotNull(refused);
			assertEquals(Message.Type.error, refused.getType());
			assertEquals(XMPPError.Condition.forbidden.toString(), refused.getError().getCondition());
		}
	}

	@Test
	public void gaggedParentReadsTheClassGroupButCannotWrite() throws Exception {
		String pp = ChatJobs.account("李四");
		String p = ChatJobs.id(pp);
		String t = ChatJobs.id(ChatJobs.account("王老师"));
		Store.SchoolClass k = ChatJobs.classOf("六班", t, p);
		k.members.get(p).gag = true;
		try (ChatJobs.Peer teacher = new ChatJobs.Peer(t)) {
			Activity main = ChatJobs.login(pp, ChatJobs.PASSWORD);
			teacher.conn.sendPacket(groupMessage(k, "请安静"));
			Activity chat = openRecent(main, "请安静");
			assertEquals(ChatPageActivity.class, chat.getClass());
			assertTrue(Host.until(() -> Host.texts(chat).contains("请安静"), 5000));
			assertEquals(View.GONE, chat.findViewById(R.id.chat_input).getVisibility());
			// a parent's group info offers neither muting nor editing the notice
			chat.findViewById(R.id.icon_right).performClick();
			Activity info = ChatJobs.next(chat, 5000);
			assertTrue(Host.until(() -> Host.find(info.getWindow().getDecorView(), "王老师") != null, 5000));
			assertNull(Host.find(info.getWindow().getDecorView(), "禁言"));
			int dialogs = ShadowDialog.getShownDialogs().size();
			info.findViewById(R.id.class_notice_layout).performClick();
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		}
	}

	@Test
	public void roomPickerNeedsTwoContactsAndNoOneRemovesThemselves() throws Exception {
		String tp = ChatJobs.account("王老师");
		String t = ChatJobs.id(tp);
		String p1 = ChatJobs.id(ChatJobs.account("李四"));
		String p2 = ChatJobs.id(ChatJobs.account("赵六"));
		Store.SchoolClass k = ChatJobs.classOf("七班", t, p1, p2);
		Store.Room room;
		synchronized (Host.backend().store()) {
			room = Host.backend().store().newRoom(k, t);
			room.name = "值日";
			room.members.add(t);
			room.members.add(p1);
			room.members.add(p2);
		}
		try (ChatJobs.Peer peer = new ChatJobs.Peer(p1)) {
			Activity main = ChatJobs.login(tp, ChatJobs.PASSWORD);
			Activity create = ChatJobs.start(CreateChatRoomActivity.class, new Intent(main, CreateChatRoomActivity.class));
			ListView contacts = (ListView) create.findViewById(R.id.contacts_list);
			assertTrue(Host.until(() -> Host.find(contacts, "李四爸爸") != null, 5000));
			// nobody picked: a hint, no room
			create.findViewById(R.id.confirm).performClick();
			assertTrue(Host.until(() -> "请选择联系人".equals(ShadowToast.getTextOfLatestToast()), 2000));
			// one picked: a plain chat with them, no room
			assertTrue(ChatJobs.tapRow(contacts, "李四爸爸"));
			create.findViewById(R.id.confirm).performClick();
			Activity chat = ChatJobs.next(create, 5000);
			assertEquals(ChatPageActivity.class, chat.getClass());
			assertNotNull(chat.getIntent().getSerializableExtra("user"));
			assertEquals(2, k.rooms.size());

			// in a room's settings, removing oneself is refused
			Message m = new Message(k.id + "_" + room.id + "@conference.im.test", Message.Type.groupchat);
			m.setBody("值日表");
			m.setProperty("message_type", 1);
			m.setProperty("message_time", System.currentTimeMillis());
			peer.conn.sendPacket(m);
			Activity roomChat = openRecent(main, "值日表");
			roomChat.findViewById(R.id.icon_right).performClick();
			Activity set = ChatJobs.next(roomChat, 5000);
			View screen = set.getWindow().getDecorView();
			assertTrue(Host.until(() -> Host.find(screen, "删除") != null, 5000));
			Host.tap(screen, "删除");
			Host.tap(screen, "王老师");
			assertTrue(Host.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("不能删除自己"));
			assertTrue(room.members.contains(t));
		}
	}
}
