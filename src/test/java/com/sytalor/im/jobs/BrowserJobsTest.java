package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.connection.JsBridge;
import com.sytalor.im.ui.ClassCreateSearchByClassidActivity;
import com.sytalor.im.ui.CreateClassActivity;
import com.sytalor.im.ui.DetailWebViewActivity;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.WebViewActivity;
import com.sytalor.stub.server.Store;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 36 (discovery tab) and 37 (the detail browser and the plain browser with its sytalor://
 * and tel: links). The WebView under Robolectric loads nothing, so the page's own events (a link
 * tapped, a title received) are played through the clients the app set on it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
	private static int seq;
	private String uid;

	@After
	public void tearDown() {
		UserAccount.logoutAll();
	}

	/** A teacher (role 1) or parent (0) in one class, logged in on the login screen. */
	private MainActivity login(int roleId) {
		String phone = String.format("1993600%04d", ++seq);
		uid = Host.account(phone, "Ann", "secret1");
		Store st = Host.backend().store();
		synchronized (st) {
			Store.SchoolClass k = st.newClass("一班", "实验小学", st.users.get(uid));
			st.newMember(k, uid, roleId).joined = true;
		}
		return (MainActivity) Host.login(phone, "secret1");
	}

	/** Taps tab index of the main screen and answers the web view it shows. */
	private static WebView tab(MainActivity main, int index) {
		Host.tab(main, index);
		Host.runUntil(() -> main.findViewById(R.id.content_webView) != null, 5000);
		return (WebView) main.findViewById(R.id.content_webView);
	}

	private static WebViewClient client(WebView view) {
		return shadowOf(view).getWebViewClient();
	}

	private static Intent nextStarted(Activity from) {
		Host.runUntil(() -> false, 50);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void job36_discoveryTabLoadsTeacherPageWithBridgeAndOpensLinksInDetailBrowser() {
		MainActivity main = login(1);
		WebView page = tab(main, 3);
		assertEquals("https://content.example/explore/teacher/free/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getJavascriptInterface("YC") instanceof JsBridge);
		String cookies = CookieManager.getInstance().getCookie("http://campus.example/");
		assertTrue(cookies, cookies.contains("uid=" + uid) && cookies.contains("uk=" + com.sytalor.im.util.UserPrefs.getAccessToken()));

		// a link on the page opens the detail browser, which loads it
		assertTrue(client(page).shouldOverrideUrlLoading(page, "http://content.example/explore/a1.html"));
		Activity detail = Host.next(main, 5000);
		assertTrue(detail instanceof DetailWebViewActivity);
		WebView detailView = (WebView) detail.findViewById(R.id.content_webView);
		assertEquals("http://content.example/explore/a1.html", shadowOf(detailView).getLastLoadedUrl());
		assertTrue(shadowOf(detailView).getJavascriptInterface("YC") instanceof JsBridge);
	}

	@Test
	public void job36_parentGetsParentPage() {
		MainActivity main = login(0);
		assertEquals("https://content.example/explore/parent/free/index.html", shadowOf(tab(main, 3)).getLastLoadedUrl());
	}

	@Test
	public void job37_detailBrowserFollowsLinksDialsAndSharesThePage() {
		MainActivity main = login(1);
		WebView page = tab(main, 3);
		client(page).shouldOverrideUrlLoading(page, "http://content.example/explore/a1.html");
		DetailWebViewActivity detail = (DetailWebViewActivity) Host.next(main, 5000);
		WebView view = (WebView) detail.findViewById(R.id.content_webView);
		client(view).onPageStarted(view, "http://content.example/explore/a1.html", null);
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "春游攻略");
		client(view).onPageFinished(view, "http://content.example/explore/a1.html");
		assertEquals("春游攻略", ((TextView) detail.findViewById(R.id.title)).getText().toString());

		// a plain link stays in this browser, tel: goes to the dialer
		client(view).shouldOverrideUrlLoading(view, "http://content.example/explore/a2.html");
		assertEquals("http://content.example/explore/a2.html", shadowOf(view).getLastLoadedUrl());
		client(view).shouldOverrideUrlLoading(view, "tel:4000000000");
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());

		// share icon -> "to the feed" carries the page as a link
		detail.findViewById(R.id.icon_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_state_layout).performClick();
		Intent publish = nextStarted(detail);
		com.sytalor.im.model.AttachmentItem link = (com.sytalor.im.model.AttachmentItem) publish.getSerializableExtra("AttachmentItem");
		assertEquals("春游攻略", link.title);
		assertEquals("http://content.example/explore/a1.html", link.link);
		// and WeChat without the app installed reports the failure
		ShadowToast.reset();
		detail.findViewById(R.id.icon_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_layout).performClick();
		Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job37_webViewActivityHandlesSytalorAndTelLinks() {
		MainActivity main = login(1);
		Host.tab(main, 4);
		Host.runUntil(() -> main.findViewById(R.id.score_layout) != null, 5000);
		main.findViewById(R.id.score_layout).performClick();
		WebViewActivity browser = (WebViewActivity) Host.next(main, 5000);
		WebView view = (WebView) browser.findViewById(R.id.content_webView);
		WebViewClient client = client(view);

		client.shouldOverrideUrlLoading(view, "sytalor://tel?phone=4000000000");
		Intent dial = nextStarted(browser);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:4000000000"), dial.getData());
		client.shouldOverrideUrlLoading(view, "tel:4000000001");
		assertEquals(Uri.parse("tel:4000000001"), nextStarted(browser).getData());

		String[] links = {"sytalor://createclass", "sytalor://searchclass", "sytalor://searchbyid", "sytalor://login"};
		Class<?>[] screens = {CreateClassActivity.class, CreateClassActivity.class, ClassCreateSearchByClassidActivity.class, LoginActivity.class};
		for (int i = 0; i < links.length; i++) {
			assertTrue(client.shouldOverrideUrlLoading(view, links[i]));
			assertEquals(links[i], screens[i].getName(), nextStarted(browser).getComponent().getClassName());
		}

		client.shouldOverrideUrlLoading(view, "http://help.chatapp.example/score2");
		assertEquals("http://help.chatapp.example/score2", shadowOf(view).getLastLoadedUrl());
		browser.findViewById(R.id.icon_right).performClick(); // refresh goes back to the first page
		assertEquals("http://help.chatapp.example/score?uid=" + uid, shadowOf(view).getLastLoadedUrl());
	}
	@Test
	public void job37_webLinkPostInFeedOpensDetailBrowser() {
		String phone = String.format("1993600%04d", ++seq);
		uid = Host.account(phone, "Ann", "secret1");
		Store st = Host.backend().store();
		synchronized (st) {
			Store.SchoolClass k = st.newClass("一班", "实验小学", st.users.get(uid));
			st.newMember(k, uid, 1).joined = true;
			Store.Status s = st.newStatus(k, st.users.get(uid));
			s.scope = 3;
			s.sType = 1;
			s.msgType = 4;
			s.content = "推荐阅读";
			Map<String, Object> link = new LinkedHashMap<String, Object>();
			link.put("msg_type", 4);
			link.put("title", "春游攻略");
			link.put("link", "http://content.example/explore/a1.html");
			link.put("thumb", "http://img.example/t1.png");
			s.attachments.add(link);
		}
		MainActivity main = (MainActivity) Host.login(phone, "secret1");
		Host.runUntil(() -> main.findViewById(R.id.web_link_layout) != null, 10000);
		assertEquals("春游攻略", ((TextView) main.findViewById(R.id.web_title)).getText().toString());
		main.findViewById(R.id.web_link_layout).performClick();
		DetailWebViewActivity detail = (DetailWebViewActivity) Host.next(main, 5000);
		WebView view = (WebView) detail.findViewById(R.id.content_webView);
		assertEquals("http://content.example/explore/a1.html", shadowOf(view).getLastLoadedUrl());
		assertEquals("http://img.example/t1.png", ((com.sytalor.im.view.DetailWebView) view).url); // the image it shares
	}
}
