package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.User;
import com.sytalor.im.ui.ChatPageActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.PublishStatePickUsersActivity;
import com.sytalor.stub.server.Store;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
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
	private String uid;
	private String schoolClass;

	@After
	public void tearDown() {
		UserAccount.logoutAll();
	}

	private static String phone() {
		return String.format("1992700%04d", ++seq);
	}

	/** A teacher (role 1) or parent (0) in a class with a parent 李四 and a post, logged in; on the feed tab. */
	private MainActivity loginWithPost(int roleId) {
		String phone = phone();
		uid = Host.account(phone, "Ann", "secret1");
		parentId = Host.account(phone(), "李四", "secret2");
		Store st = Host.backend().store();
		synchronized (st) {
			Store.SchoolClass k = st.newClass("一班", "实验小学", st.users.get(uid));
			schoolClass = k.id;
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

	/** Service instances running in this test, one per class as on Android. */
	private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
	private int startId;

	/** Hands the services the app started (class and contact sync, uploads) their intents, as Android would. */
	private void runStartedServices() {
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> running = services.get(cls);
				if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
					running = Robolectric.buildService(cls, started).create();
					services.put(cls, running);
				}
				running.withIntent(started).startCommand(0, ++startId);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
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
	public void job27_postSharedToFriendInChat() {
		MainActivity main = loginWithPost(1);
		runStartedServices(); // class and contact sync
		Host.runUntil(() -> !com.sytalor.im.db.ImDao.getUsersWithTempTalkTime(schoolClass).isEmpty(), 10000);
		shareMenu(main).findViewById(R.id.share_friend_layout).performClick();
		Activity pick = Host.next(main, 5000);
		ExpandableListView list = (ExpandableListView) pick.findViewById(R.id.pick_list);
		Host.runUntil(() -> list.getExpandableListAdapter() != null, 5000);
		list.expandGroup(0);
		ExpandableListAdapter contacts = list.getExpandableListAdapter();
		int child = 0;
		while (!parentId.equals(((User) contacts.getChild(0, child)).getUserId())) {
			child++;
		}
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String text = "示例分享-明天春游 " + Host.backend().url() + "/status/" + msgId;
		assertEquals(text, shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity chat = Host.next(pick, 5000);
		assertTrue(chat instanceof ChatPageActivity);
		String me = schoolClass + "_" + uid + "@im.test", peer = schoolClass + "_" + parentId + "@im.test";
		Host.runUntil(() -> MessageDao.queryChatHistory(me, peer, 0, Long.MAX_VALUE).size() == 1, 5000);
		IMMessage sent = MessageDao.queryChatHistory(me, peer, 0, Long.MAX_VALUE).get(0);
		assertEquals(text, sent.getContent());
		assertEquals(peer, sent.getMsgTo());
		assertEquals(0, sent.getSendStatus());
	}

	@Test
	public void job27_postSharedToFeedAsLink() {
		MainActivity main = loginWithPost(1);
		shareMenu(main).findViewById(R.id.share_state_layout).performClick();
		Activity publish = Host.next(main, 5000);
		assertEquals("示例分享-明天春游", ((TextView) publish.findViewById(R.id.web_title)).getText().toString());
		publish.findViewById(R.id.send_to_detail_empty).performClick();
		Intent started = PersonalJobsTest.startedFor(publish, PublishStatePickUsersActivity.class);
		Activity pick = Robolectric.buildActivity(PublishStatePickUsersActivity.class, started).setup().get();
		Host.runUntil(() -> pick.findViewById(R.id.class_select) != null, 5000);
		pick.findViewById(R.id.class_select).performClick();
		pick.findViewById(R.id.btn_right).performClick();
		shadowOf(publish).receiveResult(started, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		((EditText) publish.findViewById(R.id.search_edit_view)).setText("推荐大家看看");
		publish.findViewById(R.id.btn_right).performClick();
		Host.runUntil(publish::isFinishing, 5000);
		runStartedServices(); // the upload service posts it
		Store st = Host.backend().store();
		Host.runUntil(() -> {
			synchronized (st) {
				return st.statuses.lastEntry().getValue().msgType == 4;
			}
		}, 10000);
		synchronized (st) {
			int inClass = 0;
			for (Store.Status s : st.statuses.values()) {
				inClass += s.classId.equals(schoolClass) ? 1 : 0;
			}
			assertEquals(2, inClass); // the post and its one repost
			Store.Status shared = st.statuses.lastEntry().getValue();
			assertEquals(4, shared.msgType);
			assertEquals("推荐大家看看", shared.content);
			Map<?, ?> link = (Map<?, ?>) shared.attachments.get(0);
			assertEquals(Host.backend().url() + "/status/" + msgId, link.get("link"));
			assertEquals("示例分享-明天春游", link.get("title"));
		}
	}
	@Test
	public void job27_cancelledShareFailsAndParentMayNotRepost() {
		install("com.tencent.mm");
		MainActivity main = loginWithPost(0);
		shareMenu(main).findViewById(R.id.share_wechat_layout).performClick();
		answer(main, -2); // cancelled in WeChat
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		Dialog menu = shareMenu(main);
		menu.findViewById(R.id.share_state_layout).performClick();
		Host.runUntil(() -> false, 100);
		assertEquals("亲，只有老师才能发言传动态哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(!menu.isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
