package com.sytalor.im.db;

import static org.junit.Assert.assertEquals;

import com.sytalor.im.model.Notice;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recent-conversation rows the receive threads write (the former NoticeManager calls) and the
 * recent list reads: one row per sender, newest first.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeDaoTest {

	private static long save(String from, String content, long time) {
		Notice n = new Notice();
		n.setFrom(from);
		n.setTo("1@im.test");
		n.setTitle(from);
		n.setContent(content);
		n.setNoticeTime(time);
		return NoticeDao.saveOrUpdateNotice(n);
	}

	@Test
	public void oneRowPerSenderNewestFirstAndDeletedBySender() {
		UserPrefs.saveLogin("1", "13800000001", "tok");
		long first = save("101_2@im.test", "hi", 1000L);
		save("101_0@conference.im.test", "room", 2000L);
		assertEquals(first, save("101_2@im.test", "again", 3000L));

		ArrayList<Notice> recent = NoticeDao.listLatest();
		assertEquals(2, recent.size());
		assertEquals("101_2@im.test", recent.get(0).getFrom());
		assertEquals("again", recent.get(0).getContent());
		assertEquals(first, recent.get(0).getId());

		// DeleteNoticeThread and the leave/delete tasks.
		assertEquals(1, NoticeDao.deleteByFrom("101_2@im.test"));
		recent = NoticeDao.listLatest();
		assertEquals(1, recent.size());
		assertEquals("101_0@conference.im.test", recent.get(0).getFrom());
	}
}
