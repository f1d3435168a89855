package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.im.ui.DetailWebViewActivity;
import com.sytalor.im.ui.PublicPlatformActivity;
import com.sytalor.im.ui.SystemNoticeActivity;
import com.sytalor.im.ui.WebViewActivity;
import com.sytalor.stub.server.Store;
import com.sytalor.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 22: a public account's text and articles reach the user, who opens them, follows the
 * account and unfollows it again.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountJobsTest {

	@After
	public void logout() {
		ChatJobs.logout();
	}

	@Test
	public void publicAccountMessagesArticlesFollowAndUnfollow() throws Exception {
		String phone = ChatJobs.account("李四");
		String u = ChatJobs.id(phone);
		ChatJobs.classOf("四班", ChatJobs.id(ChatJobs.account("王老师")), u);
		Store.PublicAccount account = Host.backend().store().addPublicAccount("校园通知", "学校的公众号");
		Activity main = ChatJobs.login(phone, ChatJobs.PASSWORD);
		ChatJobs.tab(main, 1);
		ListView recent = (ListView) main.findViewById(R.id.recent_list);

		StubServer.shared().pushPublicMessage(account.id, u, "周五春游");
		StubServer.shared().pushPublicArticles(account.id, u,
				"[{\"title\":\"春游安排\",\"description\":\"八点校门口集合\",\"picUrl\":\"\",\"url\":\"http://news.example/spring\"}]");
		assertTrue(Host.until(() -> MessageDao.queryChatHistory(account.id, UserPrefs.getUserIdentity(), 2, Long.MAX_VALUE).size() == 2
				&& ChatJobs.tapRow(recent, "校园通知"), 10000));
		Activity notices = ChatJobs.next(main, 5000);
		assertEquals(SystemNoticeActivity.class, notices.getClass());
		assertTrue(Host.until(() -> Host.texts(notices).contains("八点校门口集合"), 5000));
		assertTrue(Host.texts(notices).contains("周五春游"));
		assertTrue(Host.texts(notices).contains("春游安排"));
		// an article opens in the web view
		Host.tap(notices.getWindow().getDecorView(), "春游安排");
		Intent article = shadowOf(notices).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
		assertTrue(article.getExtras().toString().contains("http://news.example/spring"));

		// follow
		notices.findViewById(R.id.icon_right).performClick();
		Activity platform = ChatJobs.next(notices, 5000);
		assertEquals(PublicPlatformActivity.class, platform.getClass());
		assertTrue(Host.until(() -> Host.texts(platform).contains("关注"), 5000));
		assertTrue(Host.texts(platform).contains("学校的公众号"));
		// its history page
		platform.findViewById(R.id.discovery_previous_info).performClick();
		Intent history = shadowOf(platform).getNextStartedActivity();
		assertEquals(DetailWebViewActivity.class.getName(), history.getComponent().getClassName());
		assertTrue(history.getExtras().toString().contains("/public/" + account.id + "/history.html"));
		platform.findViewById(R.id.relation_layout_attention).performClick();
		assertTrue(Host.until(() -> Host.texts(platform).contains("进入公众号"), 5000));
		assertTrue(account.followers.contains(u));

		// unfollow from the menu: its messages and conversation leave the phone
		platform.findViewById(R.id.icon_right).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.cancel_attention).performClick();
		assertTrue(Host.until(() -> platform.isFinishing(), 5000));
		assertFalse(account.followers.contains(u));
		assertTrue(NoticeDao.listLatest().stream().noneMatch(n -> n.getFrom().startsWith(account.id)));
		assertEquals(0, MessageDao.queryChatHistory(account.id, UserPrefs.getUserIdentity(), 2, Long.MAX_VALUE).size());
	}
}
