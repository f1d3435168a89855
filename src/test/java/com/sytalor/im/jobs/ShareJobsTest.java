package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.stub.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 27: share a class post out to WeChat, Moments, QQ and QZone (through the Umeng share
 * stand-in and the platform apps' answers), to a friend and to the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	private static int seq;
	private String msgId;
	private String parentId;

	@After
	public void tearDown() {
		UserAccount.logoutAll();
	}

	private static String phone() {
		return String.format("1391427%04d", ++seq);
	}

	/** A teacher (role 1) or parent (0) in a class with a parent 李四 and a post, logged in; on the feed tab. */
	private MainActivity loginWithPost(int roleId) {
		String phone = phone();
		String uid = Host.account(phone, "Ann", "secret1");
		parentId = Host.account(phone(), "李四", "secret2");
		Store st = Host.backend().store();
		synchronized (st) {
			Store.SchoolClass k = st.newClass("一班", "实验小学", st.users.get(uid));
			st.newMember(k, uid, roleId).joined = true;
			Store.Member p = st.newMember(k, parentId, 0);
			p.joined = true;
			p.userName = "小四";
			p.tags = "爸爸";
			Store.Status s = st.newStatus(k, st.users.get(uid));
			s.scope = 3;
			s.sType = 1;
			s.msgType = 1;
			s.content = "明天春游";
			msgId = s.msgId;
		}
		MainActivity main = (MainActivity) Host.login(phone, "secret1");
		Host.runUntil(() -> main.getWindow().getDecorView().findViewById(R.id.redirect) != null, 10000);
		return main;
	}

	/** Taps 转发 on the post and answers the share menu. */
	private static Dialog shareMenu(MainActivity main) {
		main.getWindow().getDecorView().findViewById(R.id.redirect).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void install(String packageName) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = packageName;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/** Plays the platform app: takes the share it was handed and answers errcode to the screen it names. */
	private static Intent answer(Activity from, int errcode) {
		Intent share = shadowOf(from).getNextStartedActivity();
		assertNotNull(share);
		Intent reply = new Intent().setComponent((ComponentName) share.getParcelableExtra("reply_to"))
				.putExtra("platform", share.getStringExtra("platform")).putExtra("errcode", errcode);
		try {
			Robolectric.buildActivity(Class.forName(reply.getComponent().getClassName()).asSubclass(Activity.class), reply).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Host.runUntil(() -> false, 100);
		return share;
	}

	@Test
	public void job27_postSharedToWeChatMomentsQQAndQZone() {
		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		MainActivity main = loginWithPost(1);
		String link = Host.backend().url() + "/status/" + msgId;
		int[] buttons = {R.id.share_wechat_layout, R.id.share_friend_circle_layout, R.id.share_QQ_friend_layout, R.id.share_QQ_zone_layout};
		String[] apps = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqq"};
		String[] platforms = {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "QZONE"};
		for (int i = 0; i < buttons.length; i++) {
			ShadowToast.reset();
			Dialog menu = shareMenu(main);
			menu.findViewById(buttons[i]).performClick();
			assertTrue(!menu.isShowing());
			Intent share = answer(main, 0);
			assertEquals(apps[i], share.getPackage());
			assertEquals(platforms[i], share.getStringExtra("platform"));
			assertEquals("示例分享-明天春游", share.getStringExtra(Intent.EXTRA_TEXT));
			assertEquals(link, share.getStringExtra("url"));
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void explore() {
		MainActivity main = loginWithPost(1);
		shareMenu(main).findViewById(R.id.share_friend_layout).performClick();
		Activity pick = Host.next(main, 5000);
		Host.runUntil(() -> false, 2000);
		List<String> t = new ArrayList<String>();
		Host.visibleTexts(pick.getWindow().getDecorView(), t);
		System.out.println("PICK " + t);
		shareMenu(main).findViewById(R.id.share_state_layout).performClick();
		Activity pub = Host.next(main, 5000);
		Host.runUntil(() -> false, 2000);
		t.clear();
		Host.visibleTexts(pub.getWindow().getDecorView(), t);
		System.out.println("PUB " + t);
	}
}
