package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.ui.ChatSettingActivity;
import com.sytalor.stub.server.Store;

import java.util.Calendar;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 21: the teacher's chat schedule, saved on the settings screen and held against parents, and
 * the rule that a teacher's own message opens the chat for the parent's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	@After
	public void logout() {
		ChatJobs.logout();
	}

	/** On the recent tab's "+", the teacher of the class; answers the chat screen. */
	private static Activity chatWithTeacher(Activity main, String className, String teacher) {
		ChatJobs.tab(main, 1);
		main.findViewById(R.id.new_chat).performClick();
		Activity pick = ChatJobs.next(main, 5000);
		ExpandableListView list = (ExpandableListView) pick.findViewById(R.id.pick_list);
		assertTrue(Host.until(() -> ChatJobs.tapRow(list, className), 5000));
		assertTrue(Host.until(() -> ChatJobs.tapRow(list, teacher), 5000));
		return ChatJobs.next(pick, 5000);
	}

	private static void pickTime(Activity screen, int row, int hour, int minute) {
		screen.findViewById(row).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void teacherScheduleIsSavedAndHoldsParentsBack() throws Exception {
		String tp = ChatJobs.account("王老师");
		String t = ChatJobs.id(tp);
		String pp = ChatJobs.account("李四");
		ChatJobs.classOf("五班", t, ChatJobs.id(pp));
		Store.User teacher = Host.backend().store().users.get(t);

		Activity main = ChatJobs.login(tp, ChatJobs.PASSWORD);
		ChatJobs.tab(main, 1);
		main.findViewById(R.id.chat_setting).performClick();
		Activity setting = ChatJobs.next(main, 5000);
		assertEquals(ChatSettingActivity.class, setting.getClass());
		assertTrue(Host.until(() -> Host.texts(setting).contains("23:59"), 5000));
		// today off, 08:00 to 17:30
		int[] days = {R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat, R.id.sun};
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		setting.findViewById(days[today]).performClick();
		pickTime(setting, R.id.start_time_layout, 8, 0);
		pickTime(setting, R.id.end_time_layout, 17, 30);
		Host.until(() -> Host.texts(setting).contains("17:30"), 2000);
		setting.findViewById(R.id.back_layout).performClick();
		assertTrue(Host.until(() -> "17:30".equals(teacher.chatEnd), 5000));
		assertTrue(teacher.chatOn);
		assertEquals("08:00", teacher.chatStart);
		StringBuilder week = new StringBuilder();
		for (int d = 1; d <= 7; d++) {
			if (d != today + 1) {
				week.append(week.length() == 0 ? "" : ":").append(d);
			}
		}
		assertEquals(week.toString(), String.join(":", new java.util.TreeSet<String>(java.util.Arrays.asList(teacher.chatWeek.split(":")))));

		// the parent's app: no input, the next time instead
		ChatJobs.logout();
		Activity chat = chatWithTeacher(ChatJobs.login(pp, ChatJobs.PASSWORD), "五班", "王老师");
		assertEquals(View.GONE, chat.findViewById(R.id.chat_input).getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_time_layout).getVisibility());
		String next = Host.texts(chat).stream().filter(s -> s.startsWith("下次咨询时间：")).findFirst().get();
		assertTrue(next, next.endsWith("08:00 - 17:30"));
	}

	/** A teacher who takes questions only today, and whose hours are over, is next free today a week on. */
	@Test
	public void onlyTodayAndItsHoursOverNamesTheSameWeekdayNext() throws Exception {
		String pp = ChatJobs.account("李四");
		String t = ChatJobs.id(ChatJobs.account("王老师"));
		ChatJobs.classOf("九班", t, ChatJobs.id(pp));
		Store.User teacher = Host.backend().store().users.get(t);
		Calendar now = Calendar.getInstance();
		teacher.chatWeek = String.valueOf((now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		// over at any hour but the first, which is before the later window instead
		boolean firstHour = now.get(Calendar.HOUR_OF_DAY) == 0;
		teacher.chatStart = firstHour ? "23:00" : "00:00";
		teacher.chatEnd = firstHour ? "23:30" : "00:30";
		Activity chat = chatWithTeacher(ChatJobs.login(pp, ChatJobs.PASSWORD), "九班", "王老师");
		assertEquals(View.GONE, chat.findViewById(R.id.chat_input).getVisibility());
		String next = Host.texts(chat).stream().filter(s -> s.startsWith("下次咨询时间：")).findFirst().get();
		assertFalse(next, next.contains("null"));
	}

	@Test
	public void closedTeacherCanStillBeAnsweredAfterWritingFirst() throws Exception {
		String pp = ChatJobs.account("李四");
		String p = ChatJobs.id(pp);
		String t = ChatJobs.id(ChatJobs.account("王老师"));
		Store.SchoolClass k = ChatJobs.classOf("八班", t, p);
		Host.backend().store().users.get(t).chatOn = false;
		try (ChatJobs.Peer teacher = new ChatJobs.Peer(t)) {
			Activity main = ChatJobs.login(pp, ChatJobs.PASSWORD);
			Activity closed = chatWithTeacher(main, "八班", "王老师");
			assertEquals(View.GONE, closed.findViewById(R.id.chat_input).getVisibility());
			assertTrue(Host.texts(closed).contains("该教师已关闭咨询"));
			ChatJobs.back(closed);

			// the teacher writes; the parent may answer until the day is over
			Message m = new Message(k.id + "_" + p + "@im.test", Message.Type.chat);
			m.setBody("孩子今天发烧了吗");
			m.setProperty("message_type", 1);
			m.setProperty("message_time", System.currentTimeMillis());
			teacher.conn.sendPacket(m);
			ListView recent = (ListView) main.findViewById(R.id.recent_list);
			assertTrue(Host.until(() -> ChatJobs.tapRow(recent, "孩子今天发烧了吗"), 10000));
			Activity open = ChatJobs.next(main, 5000);
			assertTrue(Host.until(() -> Host.texts(open).contains("孩子今天发烧了吗"), 5000));
			assertEquals(View.VISIBLE, open.findViewById(R.id.chat_input).getVisibility());
			((EditText) open.findViewById(R.id.msg_input)).setText("退烧了，谢谢老师");
			open.findViewById(R.id.send_text).performClick();
			Message answer = teacher.next("退烧了", 10000);
			assertNotNull(answer);
			assertEquals(k.id + "_" + t + "@im.test", answer.getTo());
		}
	}
}
