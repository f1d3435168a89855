package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.ui.ChatPageActivity;
import com.sytalor.im.ui.IMShareActivity;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.ui.PublishAllStateActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 18 (new chat: pick a contact), 28 (message menu: copy, forward to a friend, forward to the
 * feed) and 29 (content shared in from another app): a teacher on the app, parents as plain XMPP
 * clients on Prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPickJobsTest {
	private String teacherPhone, teacher, parent1, parent2;
	private Store.SchoolClass k;

	private void classWithTwoParents() {
		teacherPhone = ChatJobs.account("王老师");
		teacher = ChatJobs.id(teacherPhone);
		parent1 = ChatJobs.id(ChatJobs.account("李四"));
		parent2 = ChatJobs.id(ChatJobs.account("赵六"));
		k = ChatJobs.classOf("一班", teacher, parent1, parent2);
	}

	/** From the recent tab's "+" through the contact picker into a chat with that parent. */
	private Activity openChat(Activity from, String className, String contact) {
		Activity pick = ChatJobs.next(from, 5000);
		ExpandableListView list = (ExpandableListView) pick.findViewById(R.id.pick_list);
		assertTrue(Host.until(() -> ChatJobs.tapRow(list, className), 5000));
		assertTrue(Host.until(() -> ChatJobs.tapRow(list, contact), 5000));
		return pick;
	}

	private static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.msg_input)).setText(text);
		chat.findViewById(R.id.send_text).performClick();
	}

	@After
	public void logout() {
		ChatJobs.logout();
	}

	@Test
	public void newChatWithPickedContactReachesThem() throws Exception {
		classWithTwoParents();
		try (ChatJobs.Peer peer = new ChatJobs.Peer(parent1)) {
			Activity main = ChatJobs.login(teacherPhone, ChatJobs.PASSWORD);
			ChatJobs.tab(main, 1);
			main.findViewById(R.id.new_chat).performClick();
			Activity pick = openChat(main, "一班", "李四爸爸");
			Activity chat = ChatJobs.next(pick, 5000);
			assertTrue(pick.isFinishing());
			assertTrue(Host.until(() -> Host.texts(chat).contains("李四爸爸"), 5000));
			send(chat, "明天带水彩笔");

			Message got = peer.next("明天带水彩笔", 10000);
			assertNotNull(got);
			assertEquals(k.id + "_" + teacher + "@im.test", got.getFrom().split("/")[0]);
			assertEquals(Message.Type.chat, got.getType());
			assertEquals(1, got.getProperty("message_type"));
			List<IMMessage> saved = MessageDao.queryChatHistory(UserPrefs.getUserKey(k.id),
					k.id + "_" + parent1 + "@im.test", 0, Long.MAX_VALUE);
			assertEquals("明天带水彩笔", saved.get(saved.size() - 1).getContent());
			assertEquals(0, saved.get(saved.size() - 1).getSendStatus());
		}
	}

	@Test
	public void messageMenuCopiesAndForwards() throws Exception {
		classWithTwoParents();
		try (ChatJobs.Peer peer1 = new ChatJobs.Peer(parent1); ChatJobs.Peer peer2 = new ChatJobs.Peer(parent2)) {
			Activity main = ChatJobs.login(teacherPhone, ChatJobs.PASSWORD);
			ChatJobs.tab(main, 1);
			main.findViewById(R.id.new_chat).performClick();
			Activity chat = ChatJobs.next(openChat(main, "一班", "李四爸爸"), 5000);
			send(chat, "下周一交作业");
			assertNotNull(peer1.next("下周一交作业", 10000));
			ListView chatList = (ListView) chat.findViewById(R.id.chat_list);

			// copy (the sent row shows once the chat list has reloaded)
			assertTrue(Host.until(() -> ChatJobs.pressRow(chatList, "下周一交作业"), 5000));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("下周一交作业", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

			// forward to a friend: the picker in share mode, a confirmation, then the other parent gets it
			assertTrue(ChatJobs.pressRow(chatList, "下周一交作业"));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Activity forward = openChat(chat, "一班", "赵六爸爸");
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(Host.texts(confirm.getWindow().getDecorView()).contains("下周一交作业"));
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity chat2 = ChatJobs.next(forward, 5000);
			assertEquals(ChatPageActivity.class, chat2.getClass());
			Message forwarded = peer2.next("下周一交作业", 10000);
			assertNotNull(forwarded);
			assertEquals(k.id + "_" + parent2 + "@im.test", forwarded.getTo());

			// forward to the feed: the publish screen holds the text; to the whole class, then posted
			assertTrue(ChatJobs.pressRow(chatList, "下周一交作业"));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			Activity publish = ChatJobs.next(chat, 5000);
			assertEquals(PublishAllStateActivity.class, publish.getClass());
			assertTrue(Host.texts(publish).contains("下周一交作业"));
			publish.findViewById(R.id.send_to_detail_empty).performClick();
			Activity receivers = ChatJobs.next(publish, 5000);
			assertTrue(Host.until(() -> receivers.findViewById(R.id.class_select) != null
					&& receivers.findViewById(R.id.class_select).isShown(), 5000));
			receivers.findViewById(R.id.class_select).performClick();
			receivers.findViewById(R.id.btn_right).performClick();
			shadowOf(publish).receiveResult(receivers.getIntent(), shadowOf(receivers).getResultCode(),
					shadowOf(receivers).getResultIntent());
			publish.findViewById(R.id.btn_right).performClick();
			Store store = Host.backend().store();
			assertTrue(Host.until(() -> {
				synchronized (store) {
					return store.statuses.values().stream().anyMatch(st -> k.id.equals(st.classId) && "下周一交作业".equals(st.content));
				}
			}, 10000));
		}
	}

	@Test
	public void textSharedFromAnotherAppIsSentToPickedContact() throws Exception {
		classWithTwoParents();
		try (ChatJobs.Peer peer = new ChatJobs.Peer(parent2)) {
			Activity main = ChatJobs.login(teacherPhone, ChatJobs.PASSWORD);
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, "http://news.example/spring 春游报名");
			assertEquals(IMShareActivity.class.getName(),
					main.getPackageManager().resolveActivity(send, 0).activityInfo.name);
			Activity share = ChatJobs.start(IMShareActivity.class, send);
			ListView contacts = (ListView) share.findViewById(R.id.contacts_list);
			assertTrue(Host.until(() -> ChatJobs.tapRow(contacts, "赵六爸爸"), 5000));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity chat = ChatJobs.next(share, 5000);
			assertTrue(share.isFinishing());

			Message got = peer.next("春游报名", 10000);
			assertNotNull(got);
			assertEquals("http://news.example/spring 春游报名", got.getBody());
			assertEquals(k.id + "_" + teacher + "@im.test", got.getFrom().split("/")[0]);
			assertTrue(Host.until(() -> Host.texts(chat).contains("http://news.example/spring 春游报名"), 3000));
		}
	}

	@Test
	public void shareWhileLoggedOutGoesToLogin() {
		Host.backend();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "不该发出");
		Activity share = ChatJobs.start(IMShareActivity.class, send);
		assertTrue(share.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		assertEquals("分享失败，请登录后分享", ShadowToast.getTextOfLatestToast());
	}
}
