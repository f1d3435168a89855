package com.sytalor.im.jobs;

import static com.sytalor.im.jobs.AccountJobs.start;
import static com.sytalor.im.jobs.AccountJobs.tap;
import static com.sytalor.im.jobs.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.db.RegionDao;
import com.sytalor.im.imservice.IMProcessService;
import com.sytalor.im.model.Notice;
import com.sytalor.im.model.Region;
import com.sytalor.im.ui.AdActivity;
import com.sytalor.im.ui.ForgetPwdPageActivity;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.RegisterActivity;
import com.sytalor.im.ui.WebViewActivity;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 (start: regions, migration, routing, deep link) and 2 (intro pager, privacy page). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@After
	public void logout() {
		UserAccount.logoutAll();
	}

	private static List<String> regionNames(int parentId) {
		List<String> names = new ArrayList<String>();
		for (Region r : RegionDao.listByParent(parentId)) {
			names.add(r.getRegionName());
		}
		return names;
	}

	@Test
	public void firstStartImportsRegionsAndOpensLogin() {
		Host.backend();
		Notice kept = new Notice();
		kept.setFrom("10001");
		NoticeDao.insertNotice(kept);

		Activity next = start(null);

		assertEquals(LoginActivity.class, next.getClass());
		assertTrue(regionNames(1).toString(), regionNames(1).contains("北京"));
		assertEquals(17, UserPrefs.getIntPref("current_version", -1));
		assertNotNull("no stored version: nothing to migrate", NoticeDao.findByFrom("10001"));
		assertEquals(IMProcessService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loggedInStartOpensMainAndKeepsTheClassLink() {
		App.isTeacher = false;
		String phone = AccountJobs.phone();
		AccountJobs.classOf(Host.account(phone, "Ann", "secret1"), "一班");
		Activity login = start(null);
		type(login, R.id.username, phone);
		type(login, R.id.pwd, "secret1");
		tap(login, R.id.login);
		assertEquals(MainActivity.class, Host.next(login, 20000).getClass());
		int regions = RegionDao.countRegions();

		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sytalor://campus.example/c/k7x2"));
		Activity next = start(link);

		assertEquals(MainActivity.class, next.getClass());
		assertEquals("k7x2", App.pendingScanText);
		assertTrue(App.isTeacher);
		assertEquals(regions, RegionDao.countRegions());
	}

	@Test
	public void upgradeFromVersion9ClearsConversationsAndRetypesThePort() {
		Host.backend();
		UserPrefs.putIntPref("current_version", 9);
		UserPrefs.putStringPref("xmpp_port", "5223");
		Notice old = new Notice();
		old.setFrom("10001");
		NoticeDao.insertNotice(old);

		start(null);

		assertNull(NoticeDao.findByFrom("10001"));
		assertEquals(5223, UserPrefs.getIntPref("xmpp_port", 0));
		assertEquals(17, UserPrefs.getIntPref("current_version", -1));
	}

	/** Job 2: login -> SMS login with a new phone -> "register" -> back -> the intro pager. */
	@Test
	public void introPagerShowsPrivacyAndLeadsToLogin() {
		Activity login = start(null);
		type(login, R.id.username, AccountJobs.phone());
		tap(login, R.id.activeLogin);
		Activity forget = Host.next(login, 5000);
		assertEquals(ForgetPwdPageActivity.class, forget.getClass());
		tap(forget, R.id.get_vcode);
		Host.runUntil(() -> AccountJobs.dialogTexts().contains("注册"), 10000);
		AccountJobs.tapDialog("注册");
		Activity register = Host.next(forget, 5000);
		assertEquals(RegisterActivity.class, register.getClass());
		register.onBackPressed();
		Activity ad = Host.next(register, 5000);
		assertEquals(AdActivity.class, ad.getClass());

		ViewPager pager = (ViewPager) ad.findViewById(R.id.slide_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		assertEquals(3, pager.getAdapter().getCount());
		tap(ad, R.id.privacy);
		Activity privacy = Host.next(ad, 5000);
		assertEquals(WebViewActivity.class, privacy.getClass());
		assertEquals("http://help.messenger.example/privacy", privacy.getIntent().getStringExtra("url"));
		tap(ad, R.id.login);
		assertEquals(LoginActivity.class, Host.next(ad, 5000).getClass());
		assertTrue(ad.isFinishing());
	}
}
