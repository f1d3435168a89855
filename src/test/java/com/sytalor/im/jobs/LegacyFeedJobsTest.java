package com.sytalor.im.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.sytalor.im.ui.ClassStateActivityOld;
import com.sytalor.stub.server.FeedSeed;
import com.sytalor.stub.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 26 (the legacy notice and homework list and its publishing) and D3 (the parent feed with comments). */
@RunWith(RobolectricTestRunner.class)
public class LegacyFeedJobsTest {

	@Before
	public void setUp() {
		FeedHost.device();
	}

	static ListView list(Activity a) {
		return (ListView) ((PullToRefreshListView) a.findViewById(R.id.class_state)).getRefreshableView();
	}

	static Store.Status status(String msgId) {
		synchronized (Host.backend().store()) {
			return Host.backend().store().statuses.get(msgId);
		}
	}

	@Test
	public void aClassLinkOpensTheListWhereAParentConfirmsAndLikes() {
		String t = Host.account("13730000001", "Tina", "secret1");
		String p = Host.account("13730000002", "Pete", "secret2");
		String k = FeedSeed.newClass("八班", t, "钱老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		long now = System.currentTimeMillis();
		String notice = FeedSeed.post(k, t, 3, "周五开家长会", now - 2000, null);
		FeedSeed.post(k, t, 3, "往期通知在这里 jzh://1/" + k, now - 1000, null);
		Activity main = Host.login("13730000002", "secret2");
		assertTrue(Host.runUntil(() -> FeedJobsTest.rows(FeedJobsTest.feedList(main)).contains("周五开家长会"), 10000));

		// the link in the post's text
		TextView text = (TextView) FeedJobsTest.row(FeedJobsTest.feedList(main), "往期通知在这里 jzh://1/" + k).findViewById(R.id.content);
		ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(text);
		Activity old = Host.next(main, 5000);
		assertTrue(old instanceof ClassStateActivityOld);
		assertTrue(Host.runUntil(() -> Host.find(old.getWindow().getDecorView(), "周五开家长会") != null, 10000));

		// "received" and a like, each told to the server and counted on the row
		Host.tap(FeedJobsTest.row(list(old), "周五开家长会"), "0 收到");
		assertTrue(Host.runUntil(() -> Host.find(FeedJobsTest.row(list(old), "周五开家长会"), "1 已收") != null, 10000));
		Host.tap(FeedJobsTest.row(list(old), "周五开家长会"), "0 点赞");
		assertTrue(Host.runUntil(() -> Host.find(FeedJobsTest.row(list(old), "周五开家长会"), "1 已赞") != null, 10000));
		assertTrue(status(notice).receipts.contains(p));
		assertTrue(status(notice).diggs.contains(p));
	}

	/** The teacher's legacy list of list_type, opened as ActivityNavigator.openClassStateOldWithType does (it has no caller). */
	static Activity legacyList(Activity main, String classId, int listType) {
		assertTrue(FeedHost.runUntil(() -> !ImDao.getStudentUsersOfClass(classId).isEmpty(), 10000,
				com.sytalor.im.imservice.SchoolMessageAsyncTask.class));
		com.sytalor.im.util.ActivityNavigator.openClassStateOldWithType(main, ImDao.getClassInfo(classId), listType);
		return Host.next(main, 5000);
	}

	@Test
	public void aTeacherSendsANoticeWithItsSmsToThePickedParents() {
		String t = Host.account("13730000011", "Tina", "secret1");
		String p1 = Host.account("13730000012", "Pete", "secret2");
		String p2 = Host.account("13730000013", "Paul", "secret3");
		String k = FeedSeed.newClass("九班", t, "孙老师");
		FeedSeed.join(k, p1, 0, "小明", "爸爸");
		FeedSeed.join(k, p2, 0, "小红", "妈妈");
		Activity main = Host.login("13730000011", "secret1");
		Activity notices = legacyList(main, k, 1);
		assertTrue(Host.texts(notices).contains("班级通知"));
		notices.findViewById(R.id.icon_right).performClick();
		Activity pick = Host.next(notices, 5000);
		assertTrue(Host.runUntil(() -> Host.find(pick.getWindow().getDecorView(), "小红妈妈") != null, 10000));
		Host.tap(pick.getWindow().getDecorView(), "全选");
		Host.tap(pick.getWindow().getDecorView(), "确定(2)");
		Activity publish = Host.next(pick, 5000);
		assertTrue(Host.runUntil(() -> Host.texts(publish).contains("同时发送短信通知（剩余100条）"), 10000));
		((android.widget.CheckBox) publish.findViewById(R.id.msg_check)).performClick();
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("明天放假一天");
		publish.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("发布成功"), 10000));
		synchronized (Host.backend().store()) {
			Store.Status s = Host.backend().store().statuses.lastEntry().getValue();
			assertEquals("明天放假一天", s.content);
			assertEquals(1, s.sType);
			assertTrue(s.sendSms);
			assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList(p1, p2)), new java.util.HashSet<String>(s.toUsers));
			assertEquals(99, Host.backend().store().classes.get(k).smsLeft);
		}
	}

	@Test
	public void withNoSmsLeftTheNoticeGoesWithoutOne() {
		String t = Host.account("13730000041", "Tina", "secret1");
		String p = Host.account("13730000042", "Pete", "secret2");
		String k = FeedSeed.newClass("十三班", t, "冯老师");
		FeedSeed.join(k, p, 0, "小明", "爸爸");
		synchronized (Host.backend().store()) {
			Host.backend().store().classes.get(k).smsLeft = 0;
		}
		Activity main = Host.login("13730000041", "secret1");
		Activity notices = legacyList(main, k, 1);
		notices.findViewById(R.id.icon_right).performClick();
		Activity pick = Host.next(notices, 5000);
		assertTrue(Host.runUntil(() -> Host.find(pick.getWindow().getDecorView(), "小明爸爸") != null, 10000));
		FeedHost.tapRow(pick.getWindow().getDecorView(), "小明爸爸");
		Host.tap(pick.getWindow().getDecorView(), "确定(1)");
		Activity publish = Host.next(pick, 5000);
		assertTrue(Host.runUntil(() -> Host.texts(publish).contains("同时发送短信通知（剩余0条）"), 10000));
		android.widget.CheckBox sms = (android.widget.CheckBox) publish.findViewById(R.id.msg_check);
		sms.performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("短信条数已用完"), 5000));
		assertFalse(sms.isChecked());
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("下周一升旗");
		publish.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("发布成功"), 10000));
		synchronized (Host.backend().store()) {
			Store.Status s = Host.backend().store().statuses.lastEntry().getValue();
			assertEquals("下周一升旗", s.content);
			assertFalse(s.sendSms);
			assertEquals(java.util.Arrays.asList(p), s.toUsers);
		}
	}

	/** The camera item of the screen's picture dialog, and the device's camera app takes a photo. */
	static void photo(Activity publish) throws java.io.IOException {
		FeedHost.camera(publish);
		publish.findViewById(R.id.btn_publish_image).performClick();
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FeedHost.shoot(publish);
	}

	@Test
	public void homeworkWithAPhotoGoesToTheParentPicked() throws Exception {
		String t = Host.account("13730000021", "Tina", "secret1");
		String p1 = Host.account("13730000022", "Pete", "secret2");
		String p2 = Host.account("13730000023", "Paul", "secret3");
		String k = FeedSeed.newClass("十班", t, "周老师");
		FeedSeed.join(k, p1, 0, "小明", "爸爸");
		FeedSeed.join(k, p2, 0, "小红", "妈妈");
		Activity main = Host.login("13730000021", "secret1");
		Activity homework = legacyList(main, k, 4);
		homework.findViewById(R.id.icon_right).performClick();
		Activity pick = Host.next(homework, 5000);
		assertTrue(Host.runUntil(() -> Host.find(pick.getWindow().getDecorView(), "小红妈妈") != null, 10000));
		FeedHost.tapRow(pick.getWindow().getDecorView(), "小红妈妈");
		Host.tap(pick.getWindow().getDecorView(), "确定(1)");
		Activity publish = Host.next(pick, 5000);
		assertTrue(Host.texts(publish).contains("发布作业"));
		int uploads = Host.backend().store().uploads.size();
		photo(publish);
		// the photo goes up as soon as it is added; publishing waits for it
		assertTrue(Host.runUntil(() -> Host.backend().store().uploads.size() > uploads, 10000));
		Host.runUntil(() -> false, 300);
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("背诵第三课");
		publish.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("发布成功"), 10000));
		synchronized (Host.backend().store()) {
			Store.Status s = Host.backend().store().statuses.lastEntry().getValue();
			assertEquals("背诵第三课", s.content);
			assertEquals(4, s.sType);
			assertEquals(java.util.Arrays.asList(p2), s.toUsers);
			String url = String.valueOf(((java.util.Map<?, ?>) s.attachments.get(0)).get("url"));
			assertEquals((byte) 0xFF, Host.backend().store().uploads.get(url.substring(url.lastIndexOf('/') + 1)).bytes[0]);
		}
	}

	@Test
	public void theParentFeedTakesCommentsLikesAndNewPosts() {
		String t = Host.account("13730000031", "Tina", "secret1");
		String p1 = Host.account("13730000032", "Pete", "secret2");
		String p2 = Host.account("13730000033", "Paul", "secret3");
		String k = FeedSeed.newClass("十一班", t, "吴老师");
		FeedSeed.join(k, p1, 0, "小明", "爸爸");
		FeedSeed.join(k, p2, 0, "小红", "妈妈");
		String trip = FeedSeed.post(k, p2, 4, "周末去爬山吗", System.currentTimeMillis() - 1000, null);
		Activity main = Host.login("13730000032", "secret2");
		assertTrue(FeedHost.runUntil(() -> !ImDao.getStudentUsersOfClass(k).isEmpty(), 10000,
				com.sytalor.im.imservice.SchoolMessageAsyncTask.class));
		com.sytalor.im.util.ActivityNavigator.openParentState(main, ImDao.getClassInfo(k));
		org.robolectric.android.controller.ActivityController<? extends Activity> screen = Host.nextController(main, 5000);
		Activity parents = screen.get();
		assertTrue(Host.runUntil(() -> Host.find(parents.getWindow().getDecorView(), "周末去爬山吗") != null, 10000));

		// a comment, shown under the post
		FeedJobsTest.row(list(parents), "周末去爬山吗").findViewById(R.id.comment).performClick();
		((EditText) parents.findViewById(R.id.comment_conent_editText)).setText("好啊，一起去");
		parents.findViewById(R.id.comment_ok_imageView).performClick();
		assertTrue(Host.runUntil(() -> Host.find(FeedJobsTest.row(list(parents), "周末去爬山吗"), "小明爸爸 : 好啊，一起去") != null, 10000));
		assertEquals("好啊，一起去", status(trip).comments.get(0).content);
		assertEquals(p1, status(trip).comments.get(0).userId);

		// the heart: a like, and tapped again, no like
		FeedJobsTest.row(list(parents), "周末去爬山吗").findViewById(R.id.fav).performClick();
		assertTrue(Host.runUntil(() -> status(trip).diggs.contains(p1), 10000));
		assertTrue(Host.runUntil(() -> Host.find(FeedJobsTest.row(list(parents), "周末去爬山吗"), "小明爸爸") != null, 10000));
		Host.runUntil(() -> false, 500);
		FeedJobsTest.row(list(parents), "周末去爬山吗").findViewById(R.id.fav).performClick();
		assertTrue(Host.runUntil(() -> status(trip).diggs.isEmpty(), 10000));

		// a new parent post, to the whole class
		parents.findViewById(R.id.icon_right).performClick();
		Activity publish = Host.next(parents, 5000);
		assertTrue(Host.texts(publish).contains("发布家长动态"));
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("我也去");
		publish.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.runUntil(() -> ShadowToast.showedToast("发布成功"), 10000));
		Store.Status s = Host.backend().store().statuses.lastEntry().getValue();
		assertEquals("我也去", s.content);
		assertEquals(4, s.scope);
		assertEquals(k, s.classId);
		assertNull(s.toUsers);

		// back on the parent feed, which reloads: the new post on top
		screen.pause().resume();
		assertTrue(Host.runUntil(() -> FeedJobsTest.rows(list(parents)).indexOf("我也去") == 1, 10000));
	}
}
