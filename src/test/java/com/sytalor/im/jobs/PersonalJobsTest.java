package com.sytalor.im.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.PersonalInfoActivity;
import com.sytalor.im.ui.PersonalMyClassActivity;
import com.sytalor.im.ui.PersonalSettingNoticeActivity;
import com.sytalor.im.ui.PersonalSettingPrivacyActivity;
import com.sytalor.im.ui.UpdatePersonalInfoActivity;
import com.sytalor.im.ui.WebViewActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 38 (personal tab), 39 (profile, logout), 40 (privacy), D1 (notification settings) and
 * D2 (my classes), from the login screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
	private static int seq;
	private String uid;
	private Store.SchoolClass schoolClass;

	@Before
	public void cacheDirs() {
		// The app makes its cache dirs once per process (CacheManager's static init); each test has a fresh disk.
		new File(CacheManager.getMessageCacheDir()).mkdirs();
	}

	@After
	public void tearDown() {
		UserAccount.logoutAll();
	}

	private static String phone() {
		return String.format("1993800%04d", ++seq);
	}

	private Store.User user() {
		return Host.backend().store().users.get(uid);
	}

	/** An account in one class (role 1 teacher, 0 parent of 小明), logged in on the login screen. */
	private MainActivity login(String phone, int roleId) {
		uid = Host.account(phone, "Ann", "secret1");
		Store st = Host.backend().store();
		synchronized (st) {
			schoolClass = st.newClass("一班", "实验小学", st.users.get(uid));
			Store.Member m = st.newMember(schoolClass, uid, roleId);
			m.joined = true;
			m.userName = roleId == 0 ? "小明" : "王老师";
			m.tags = roleId == 0 ? "爸爸" : "语文";
		}
		return (MainActivity) Host.login(phone, "secret1");
	}

	/** Taps the "我" tab (index 4) and waits for its stats to come back. */
	private View personalTab(MainActivity main) {
		Host.tab(main, 4);
		Host.runUntil(() -> main.findViewById(R.id.user_score) != null, 5000);
		Host.runUntil(() -> false, 300);
		return main.findViewById(R.id.user_score).getRootView();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int imageRes(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void job38_personalTabShowsStatsAndScoreRules() {
		String phone = phone();
		MainActivity main = login(phone, 1);
		synchronized (Host.backend().store()) {
			user().exp = 53; // grade 6: one moon, two stars
		}
		View tab = personalTab(main);
		Host.runUntil(() -> "53".equals(text(main, R.id.user_score)), 5000);
		assertEquals("53", text(main, R.id.user_score));
		assertEquals("53", text(main, R.id.user_money));
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.grade_level_layout)).getChildCount());
		assertEquals("你好，Ann", text(main, R.id.username));
		assertEquals("手机：" + phone, text(main, R.id.phone));

		tab.findViewById(R.id.score_layout).performClick();
		Activity web = Host.next(main, 5000);
		assertTrue(web instanceof WebViewActivity);
		assertEquals("http://help.chatapp.example/score?uid=" + uid, shadowOf((android.webkit.WebView) web.findViewById(R.id.content_webView)).getLastLoadedUrl());
	}

	@Test
	public void job38_avatarFromCameraIsUploadedAndSaved() throws Exception {
		MainActivity main = login(phone(), 1);
		View tab = personalTab(main);
		tab.findViewById(R.id.user_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Host.picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

		Host.runUntil(() -> !UserPrefs.getStringPref("avatar_url").isEmpty(), 10000);
		String url = UserPrefs.getStringPref("avatar_url");
		assertTrue(url, url.startsWith("http://img.chatapp.example//avatar/" + uid + "_"));
		synchronized (Host.backend().store()) {
			assertEquals(url, user().avatar);
			assertTrue(Host.backend().store().uploads.containsKey(url.substring(url.indexOf("avatar/"))));
		}
	}

	@Test
	public void job39_profileEditsNicknameNameAndPhoneAfterPasswordCheck() {
		MainActivity main = login(phone(), 1);
		personalTab(main).findViewById(R.id.icon_right).performClick();
		PersonalInfoActivity info = (PersonalInfoActivity) Host.next(main, 5000);

		info.findViewById(R.id.user_nickname_layout).performClick();
		assertEquals("Lily", edit(info, "Lily"));
		assertEquals("Lily", text(info, R.id.user_nickname));

		info.findViewById(R.id.user_name_layout).performClick();
		assertEquals("李丽", edit(info, "李丽"));
		info.findViewById(R.id.user_name_layout).performClick();
		assertEquals("李丽丽", edit(info, "李丽丽"));
		assertEquals("李丽丽", text(info, R.id.user_name));

		// The phone needs the password first: a wrong one keeps the dialog open.
		while (shadowOf(info).getNextStartedActivityForResult() != null) {
		}
		info.findViewById(R.id.user_phone_layout).performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		((EditText) check.findViewById(R.id.pwd_editText)).setText("wrong");
		check.findViewById(R.id.confirm_textView).performClick();
		Host.runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(check.isShowing());
		assertNull(shadowOf(info).peekNextStartedActivityForResult());
		((EditText) check.findViewById(R.id.pwd_editText)).setText("secret1");
		check.findViewById(R.id.confirm_textView).performClick();
		String newPhone = phone();
		assertEquals(newPhone, edit(info, newPhone));
		assertEquals(newPhone, text(info, R.id.user_phone));
		assertFalse(check.isShowing());

		synchronized (Host.backend().store()) {
			assertEquals("Lily", user().nickname);
			assertEquals("李丽丽", user().sign);
			assertEquals(newPhone, user().phone);
		}
	}

	/** The intent from started for cls (any when null; waiting up to 5 s), as Android hands it over with its request code. */
	static Intent startedFor(Activity from, Class<?> cls) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
			if (next == null) {
				Host.runUntil(() -> false, 50);
			} else if (cls == null || next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
				return next.intent;
			}
		}
		throw new AssertionError((cls == null ? "nothing" : cls.getSimpleName()) + " not started");
	}

	/** Opens the edit screen info started, types value, saves, and hands its result back to info. */
	private static String edit(PersonalInfoActivity info, String value) {
		Intent started = startedFor(info, UpdatePersonalInfoActivity.class);
		UpdatePersonalInfoActivity editor = Robolectric.buildActivity(UpdatePersonalInfoActivity.class, started).setup().get();
		String field = started.getStringExtra("updateContent");
		String pref = "nickname".equals(field) ? "nick_name" : "phone".equals(field) ? "user_phone" : "user_name";
		// the field shows its present value as the hint
		assertEquals(UserPrefs.getStringPref(pref), ((EditText) editor.findViewById(R.id.content_editText)).getHint().toString());
		((EditText) editor.findViewById(R.id.content_editText)).setText(value);
		editor.findViewById(R.id.btn_right).performClick();
		Host.runUntil(editor::isFinishing, 5000);
		assertTrue(editor.isFinishing());
		shadowOf(info).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Host.runUntil(() -> false, 100);
		return UserPrefs.getStringPref(pref);
	}

	@Test
	public void job39_logoutEndsSessionAndOpensLogin() {
		MainActivity main = login(phone(), 1);
		personalTab(main).findViewById(R.id.icon_right).performClick();
		PersonalInfoActivity info = (PersonalInfoActivity) Host.next(main, 5000);
		String token = UserPrefs.getStringPref("access_token");
		info.findViewById(R.id.logout).performClick();
		Activity login = Host.next(info, 10000);
		assertTrue(login instanceof LoginActivity);
		assertFalse(UserPrefs.isLoggedIn());
		synchronized (Host.backend().store()) {
			assertFalse(Host.backend().store().tokens.containsKey(token));
		}
	}

	@Test
	public void job40_teacherHidesPhone() {
		MainActivity main = login(phone(), 1);
		View tab = personalTab(main);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.privacy_layout).getVisibility());
		tab.findViewById(R.id.privacy_layout).performClick();
		PersonalSettingPrivacyActivity privacy = (PersonalSettingPrivacyActivity) Host.next(main, 5000);
		Host.runUntil(() -> false, 500);
		ImageView sw = (ImageView) privacy.findViewById(R.id.showphone_switch);
		assertEquals(R.drawable.switch_on, imageRes(sw));
		sw.performClick();
		Host.runUntil(() -> imageRes(sw) == R.drawable.switch_off, 5000);
		assertEquals(R.drawable.switch_off, imageRes(sw));
		synchronized (Host.backend().store()) {
			assertTrue(user().shutPhone);
		}
	}

	@Test
	public void d1_notificationSwitchesLocalAndServer() {
		MainActivity main = login(phone(), 1);
		synchronized (Host.backend().store()) {
			user().notify[4] = 0; // mark off on the server
		}
		personalTab(main).findViewById(R.id.notice_layout).performClick();
		PersonalSettingNoticeActivity notice = (PersonalSettingNoticeActivity) Host.next(main, 5000);
		ImageView mark = (ImageView) notice.findViewById(R.id.mark_switch);
		ImageView job = (ImageView) notice.findViewById(R.id.job_switch);
		Host.runUntil(() -> imageRes(job) == R.drawable.switch_on, 5000);
		assertEquals(R.drawable.switch_off, imageRes(mark));

		notice.findViewById(R.id.sound_switch).performClick();
		assertFalse(UserPrefs.getBooleanPref("is_sound_on", true));
		mark.performClick();
		Host.runUntil(() -> imageRes(mark) == R.drawable.switch_on, 5000);
		assertTrue(UserPrefs.getBooleanPref("is_mark_on", false));
		synchronized (Host.backend().store()) {
			assertEquals(1, user().notify[4]);
		}
	}

	@Test
	public void d2_myClassesRenameRoleAndQuit() {
		MainActivity main = login(phone(), 0);
		PersonalMyClassActivity my = Robolectric.buildActivity(PersonalMyClassActivity.class,
				new Intent(main, PersonalMyClassActivity.class)).setup().get();
		Host.runUntil(() -> my.findViewById(R.id.subname_textView) != null, 5000);
		assertEquals("实验小学一班", text(my, R.id.user_class));
		assertEquals("小明", text(my, R.id.sub_textView));
		assertEquals("爸爸", text(my, R.id.subRole_textView));

		// student name
		my.findViewById(R.id.sub_layout).performClick();
		Intent started = startedFor(my, com.sytalor.im.ui.UpdatePersonalStdNameActivity.class);
		Activity editor = Robolectric.buildActivity(com.sytalor.im.ui.UpdatePersonalStdNameActivity.class, started).setup().get();
		((EditText) editor.findViewById(R.id.content_editText)).setText("小红");
		editor.findViewById(R.id.btn_right).performClick();
		Host.runUntil(editor::isFinishing, 5000);
		shadowOf(my).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Host.runUntil(() -> false, 100);
		assertEquals("小红", text(my, R.id.sub_textView));

		// role
		my.findViewById(R.id.subRole_layout).performClick();
		started = startedFor(my, com.sytalor.im.ui.ClassCreateInputInfoActivity.class);
		Activity input = Robolectric.buildActivity(com.sytalor.im.ui.ClassCreateInputInfoActivity.class, started).setup().get();
		((EditText) input.findViewById(R.id.content_editText)).setText("妈妈");
		input.findViewById(R.id.btn_right).performClick();
		Host.runUntil(input::isFinishing, 5000);
		shadowOf(my).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		Host.runUntil(() -> "妈妈".equals(text(my, R.id.subRole_textView)), 5000);
		synchronized (Host.backend().store()) {
			Store.Member m = schoolClass.members.get(uid);
			assertEquals("小红", m.userName);
			assertEquals("妈妈", m.tags);
		}

		// quit
		my.findViewById(R.id.exitClass_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1_textView).performClick();
		Host.runUntil(() -> "退出班级成功！".equals(ShadowToast.getTextOfLatestToast()), 5000);
		Host.runUntil(() -> ((LinearLayout) my.findViewById(R.id.class_layout)).getChildCount() == 0, 5000);
		assertEquals(0, ((LinearLayout) my.findViewById(R.id.class_layout)).getChildCount());
		assertTrue(com.sytalor.im.db.ImDao.getNormalClasses().isEmpty()); // and gone from the local classes
		synchronized (Host.backend().store()) {
			assertNull(schoolClass.members.get(uid));
		}
	}
	/** The gallery app's media store: every picked image is the one file at path. */
	public static class Gallery extends Host.ReadOnlyProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}
	}

	@Test
	public void job39_profileAvatarFromGalleryIsUploadedAndSaved() throws Exception {
		MainActivity main = login(phone(), 1);
		personalTab(main).findViewById(R.id.icon_right).performClick();
		PersonalInfoActivity info = (PersonalInfoActivity) Host.next(main, 5000);
		Gallery.path = new File(info.getCacheDir(), "picked.png").getPath();
		Host.picture(new File(Gallery.path), 400, 300);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		info.findViewById(R.id.user_avatar_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = startedFor(info, null);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

		Host.runUntil(() -> !UserPrefs.getStringPref("avatar_url").isEmpty(), 10000);
		String url = UserPrefs.getStringPref("avatar_url");
		assertTrue(url, url.startsWith("http://img.example//avatar/" + uid + "_"));
		synchronized (Host.backend().store()) {
			assertEquals(url, user().avatar);
			assertTrue(Host.backend().store().uploads.containsKey(url.substring(url.indexOf("avatar/"))));
		}
	}

	@Test
	public void job39_phoneTakenByAnotherAccountIsRefused() {
		String taken = phone();
		Host.account(taken, "Bob", "secret2");
		String mine = phone();
		MainActivity main = login(mine, 1);
		Intent intent = new Intent(main, UpdatePersonalInfoActivity.class).putExtra("updateContent", "phone");
		UpdatePersonalInfoActivity editor = Robolectric.buildActivity(UpdatePersonalInfoActivity.class, intent).setup().get();
		((EditText) editor.findViewById(R.id.content_editText)).setText(taken);
		editor.findViewById(R.id.btn_right).performClick();
		Host.runUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		assertEquals(mine, UserPrefs.getStringPref("user_phone"));
		synchronized (Host.backend().store()) {
			assertEquals(mine, user().phone);
		}
	}

	@Test
	public void personalTabRulesForParentAndOffline() {
		MainActivity main = login(phone(), 0);
		View tab = personalTab(main);
		// privacy is for teachers only
		assertEquals(View.GONE, tab.findViewById(R.id.privacy_layout).getVisibility());

		tab.findViewById(R.id.notice_layout).performClick();
		PersonalSettingNoticeActivity notice = (PersonalSettingNoticeActivity) Host.next(main, 5000);
		ImageView mark = (ImageView) notice.findViewById(R.id.mark_switch);
		Host.runUntil(() -> imageRes(mark) == R.drawable.switch_on, 5000);
		// offline: a server switch stays as it was, a local one still flips
		ConnectivityManager cm = (ConnectivityManager) notice.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		mark.performClick();
		Host.runUntil(() -> "暂无网络，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("暂无网络，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.switch_on, imageRes(mark));
		notice.findViewById(R.id.receive_switch).performClick();
		assertFalse(UserPrefs.getBooleanPref("is_message_notify", true));
		synchronized (Host.backend().store()) {
			assertEquals(1, user().notify[4]);
		}
	}

	@Test
	public void d2_teacherRenamesOwnNameInClass() {
		MainActivity main = login(phone(), 1);
		PersonalMyClassActivity my = Robolectric.buildActivity(PersonalMyClassActivity.class,
				new Intent(main, PersonalMyClassActivity.class)).setup().get();
		Host.runUntil(() -> my.findViewById(R.id.subname_textView) != null, 5000);
		assertEquals("王老师", text(my, R.id.sub_textView));
		assertEquals("语文", text(my, R.id.subRole_textView));
		my.findViewById(R.id.sub_layout).performClick();
		Intent started = startedFor(my, com.sytalor.im.ui.UpdatePersonalStdNameActivity.class);
		Activity editor = Robolectric.buildActivity(com.sytalor.im.ui.UpdatePersonalStdNameActivity.class, started).setup().get();
		((EditText) editor.findViewById(R.id.content_editText)).setText("王芳");
		editor.findViewById(R.id.btn_right).performClick();
		Host.runUntil(editor::isFinishing, 5000);
		shadowOf(my).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Host.runUntil(() -> false, 100);
		assertEquals("王芳", text(my, R.id.sub_textView));
		synchronized (Host.backend().store()) {
			assertEquals("王芳", schoolClass.members.get(uid).userName);
		}
	}
}
