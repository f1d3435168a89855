package com.sytalor.im.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytalor.im.model.IMMessage;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The message store as the chat page, the recent list and the delete/accept call sites (the
 * former MessageManager calls) use it, for the logged-in owner only.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

	// Each test has its own class: the app keeps its database open across tests in one JVM.
	private static final String A = "101_1@im.test", B = "101_2@im.test", C = "101_3@im.test";
	private static final String A2 = "102_1@im.test", B2 = "102_2@im.test", C2 = "102_3@im.test";

	private static long save(String from, String to, long time, int readStatus) {
		IMMessage m = new IMMessage();
		m.setMsgFrom(from);
		m.setMsgTo(to);
		m.setChatType(0);
		m.setMsgType(1);
		m.setContent("t" + time);
		m.setMsgTime(time);
		m.setReadStatus(readStatus);
		return MessageDao.insertMessage(m);
	}

	@Test
	public void chatHistoryPagesOldestFirstWithinTheOwnersConversation() {
		UserPrefs.saveLogin("1", "13800000001", "tok");
		for (int i = 1; i <= 10; i++) {
			save(i % 2 == 0 ? A : B, i % 2 == 0 ? B : A, i * 1000L, 0);
		}
		save(A, C, 10500L, 0);
		UserPrefs.saveLogin("2", "13800000002", "tok");
		save(A, B, 10600L, 0);
		assertEquals(1, MessageDao.queryChatHistory(A, B, 0, 20000L).size());
		UserPrefs.saveLogin("1", "13800000001", "tok");

		// The chat page shows a page oldest first, and asks for the next one before its first message.
		ArrayList<IMMessage> page = MessageDao.queryChatHistory(A, B, 0, 20000L);
		assertEquals(8, page.size());
		assertEquals(3000L, page.get(0).getMsgTime());
		assertEquals(10000L, page.get(7).getMsgTime());
		ArrayList<IMMessage> older = MessageDao.queryChatHistory(B, A, 0, page.get(0).getMsgTime());
		assertEquals(2, older.size());
		assertEquals(1000L, older.get(0).getMsgTime());
		assertEquals(2000L, older.get(1).getMsgTime());
	}

	@Test
	public void unreadCountsClearPerSenderAndDeletesKeepOtherChats() {
		UserPrefs.saveLogin("1", "13800000001", "tok");
		save(B2, A2, 1000L, 1);
		save(B2, A2, 2000L, 1);
		long fromC = save(C2, A2, 3000L, 1);
		save(A2, B2, 4000L, 0);
		assertEquals(2, MessageDao.countUnread(B2));
		assertEquals(3, MessageDao.countRead());

		// ChatMarkReadTask, on opening the chat with B.
		MessageDao.updateReadStatus(B2, 0);
		assertEquals(0, MessageDao.countUnread(B2));
		assertEquals(1, MessageDao.countRead());

		// DeleteRecordTask empties the chat with B in both directions, and nothing else.
		assertEquals(3, MessageDao.deleteBetween(A2, B2));
		assertTrue(MessageDao.queryChatHistory(A2, B2, 0, 20000L).isEmpty());
		assertEquals(1, MessageDao.queryChatHistory(C2, A2, 0, 20000L).size());
		// The notice accept/decline tasks delete the one message by its id.
		assertEquals(1, MessageDao.deleteRecord(String.valueOf(fromC)));
		assertEquals(0, MessageDao.countRead());
	}
}
