package com.sytalor.im.jobs;

import static com.sytalor.im.jobs.ClassHost.api;
import static com.sytalor.im.jobs.ClassHost.dialogShowing;
import static com.sytalor.im.Host.find;
import static com.sytalor.im.jobs.ClassHost.input;
import static com.sytalor.im.Host.tap;
import static com.sytalor.im.Host.texts;
import static com.sytalor.im.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.ui.ClassCreateApplyJoinActivity;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.ScanClassResultActivity;
import com.sytalor.stub.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 32 (join by class number), 33 (join by QR scan and by the deep link), 12 (join requests and
 * invitations in the Recent list), between a teacher and a parent account.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinClassJobsTest {

	@After
	public void tearDown() {
		ClassHost.logout();
	}

	/** A teacher account with a class of its own; answers the class. */
	static Store.SchoolClass teacherClass(String teacherPhone, int joinConfirmType) {
		Store.SchoolClass k = ClassJobsTest.classOf(Host.account(teacherPhone, "王老师", "secret1"));
		k.joinConfirmType = joinConfirmType;
		return k;
	}

	/** On the apply form: picks the parent role and relation, types the child's name, sends. */
	static void apply(Activity form, String relation, String child) {
		form.findViewById(R.id.roleType_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		form.findViewById(R.id.role_sub_layout).performClick();
		ShadowAlertDialog choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		for (int i = 0; i < choices.getItems().length; i++) {
			if (relation.equals(String.valueOf(choices.getItems()[i]))) {
				choices.clickOnItem(i);
			}
		}
		input(form, R.id.username_layout, child);
		form.findViewById(R.id.finish).performClick();
	}

	@Test
	public void joinByClassNumber() {
		Store.SchoolClass k = teacherClass(ClassHost.phone(), 1);
		String phone = ClassHost.phone();
		String parent = Host.account(phone, "李妈妈", "secret1");
		Activity wizard = ClassHost.login(phone);
		wizard.findViewById(R.id.search_class).performClick();
		Activity search = Host.next(wizard, 5000);
		((android.widget.EditText) search.findViewById(R.id.content_editText)).setText(k.id);
		search.findViewById(R.id.search_class).performClick();
		Activity card = Host.next(search, 5000);
		until(() -> find(card.getWindow().getDecorView(), "实验小学") != null, 5000);
		assertTrue(texts(card).toString(), texts(card).containsAll(java.util.List.of("三年级1班 - 班级号" + k.id, "加入班级")));
		card.findViewById(R.id.btn_add_class).performClick();
		Activity form = Host.next(card, 5000);
		apply(form, "妈妈", "李小明");
		until(() -> dialogShowing("申请成功") != null, 5000);
		tap(dialogShowing("申请成功").getWindow().getDecorView(), "确定");
		Activity main = Host.next(form, 5000);
		assertEquals(MainActivity.class, main.getClass());
		synchronized (Host.backend().store()) {
			assertEquals("李小明", k.member(parent).userName);
			assertEquals("妈妈", k.member(parent).tags);
		}
		until(() -> ImDao.getClassInfo(k.id) != null, 5000);
		assertEquals("李小明", ImDao.getClassInfo(k.id).getUserName());
	}

	@Test
	public void joinByScanningTheClassCard() {
		String teacherPhone = ClassHost.phone();
		Store.SchoolClass k = teacherClass(teacherPhone, 2);
		String qr = api(teacherPhone, "/api/v1/class/mixurl", "class_id", k.id).optJSONObject("data").optString("url");
		String phone = ClassHost.phone();
		String parent = Host.account(phone, "李妈妈", "secret1");
		Activity wizard = ClassHost.login(phone);
		wizard.findViewById(R.id.scan_class_qr_code).performClick();
		// the scan stand-in reads the text it is given
		ShadowActivity.IntentForResult scan = shadowOf(wizard).getNextStartedActivityForResult();
		Activity camera = Robolectric.buildActivity(com.google.zxing.client.android.CaptureActivity.class,
				scan.intent.putExtra("scan_result", qr)).setup().get();
		shadowOf(wizard).callOnActivityResult(scan.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		Activity card = Host.next(wizard, 5000);
		until(() -> find(card.getWindow().getDecorView(), "实验小学") != null, 5000);
		card.findViewById(R.id.btn_add_class).performClick();
		Activity form = Host.next(card, 5000);
		assertEquals(qr, form.getIntent().getStringExtra("mixkey"));
		apply(form, "爸爸", "李小明");
		until(() -> dialogShowing("申请成功") != null, 5000);
		// the class asks a teacher to approve, but the scanned card lets the parent in at once
		synchronized (Host.backend().store()) {
			assertEquals("爸爸", k.member(parent).tags);
		}
	}

	@Test
	public void joinByTheDeepLink() {
		String teacherPhone = ClassHost.phone();
		Store.SchoolClass k = teacherClass(teacherPhone, 2);
		String phone = ClassHost.phone();
		String parent = Host.account(phone, "李妈妈", "secret1");
		Store.SchoolClass other = ClassJobsTest.classOf(Host.account(ClassHost.phone(), "赵老师", "secret1"));
		api(phone, "/api/v1/class/join", "class_id", other.id, "role_type", "0", "role_sub_name", "妈妈", "user_name", "李小明");
		ClassHost.login(phone);
		// the link opens the app again; the class card opens once the class tab shows
		Activity card = linkedCard(k);
		assertEquals(ScanClassResultActivity.class, card.getClass());
		assertTrue(card.findViewById(R.id.btn_add_class).isEnabled());
		card.findViewById(R.id.btn_add_class).performClick();
		Activity form = Host.next(card, 5000);
		apply(form, "妈妈", "李小明");
		until(() -> dialogShowing("申请成功") != null, 5000);
		synchronized (Host.backend().store()) {
			assertEquals("李小明", k.member(parent).userName);
		}
	}

	@Test
	public void classCardRefusesAClassAlreadyJoinedAndAClosedClass() {
		Store.SchoolClass joined = teacherClass(ClassHost.phone(), 1);
		Store.SchoolClass closed = teacherClass(ClassHost.phone(), 3);
		String phone = ClassHost.phone();
		Host.account(phone, "李妈妈", "secret1");
		api(phone, "/api/v1/class/join", "class_id", joined.id, "role_type", "0", "role_sub_name", "妈妈", "user_name", "李小明");
		ClassHost.login(phone);
		until(() -> ImDao.getClassInfo(joined.id) != null, 5000);
		View joinedButton = linkedCard(joined).findViewById(R.id.btn_add_class);
		assertEquals("已在该班级", ((android.widget.Button) joinedButton).getText().toString());
		assertTrue(!joinedButton.isEnabled());
		View closedButton = linkedCard(closed).findViewById(R.id.btn_add_class);
		assertEquals("该班级拒绝任何人加入", ((android.widget.Button) closedButton).getText().toString());
		assertTrue(!closedButton.isEnabled());
	}

	/** Opens the class link of k in the running app, as the deep link does; answers the class card once loaded. */
	static Activity linkedCard(Store.SchoolClass k) {
		Activity splash = Robolectric.buildActivity(CoverpageActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("sytalor://campus.example/c/" + k.mixkey))).setup().get();
		Activity main = Host.next(splash, 20000);
		Host.tab(main, 2);
		Activity card = Host.next(main, 5000);
		until(() -> find(card.getWindow().getDecorView(), "实验小学") != null, 5000);
		return card;
	}

	@Test
	public void teacherApprovesAJoinRequestFromTheRecentList() {
		String teacherPhone = ClassHost.phone();
		Store.SchoolClass k = teacherClass(teacherPhone, 2);
		String phone = ClassHost.phone();
		String parent = Host.account(phone, "李妈妈", "secret1");
		Activity main = ClassHost.login(teacherPhone);
		Host.tab(main, 1);
		// the parent applies from her own app
		assertEquals("申请已发送，请等待老师审核",
				api(phone, "/api/v1/class/join", "class_id", k.id, "role_type", "0", "role_sub_name", "妈妈", "user_name", "李小明")
						.optJSONObject("data").optString("msg"));
		until(() -> main.findViewById(R.id.recent_list) != null && find(main.findViewById(R.id.recent_list), "批准") != null, 10000);
		ListView recent = main.findViewById(R.id.recent_list);
		assertTrue(texts(recent).toString(), texts(recent).containsAll(java.util.List.of("加班级申请", "李小明妈妈申请加入实验小学三年级1班")));
		tap(recent, "批准");
		until(() -> ImDao.getUser(k.id, parent) != null, 10000);
		assertEquals("已批准", ShadowToast.getTextOfLatestToast());
		assertEquals(null, find(recent, "批准"));
		synchronized (Host.backend().store()) {
			assertTrue(k.member(parent) != null);
		}
	}

	@Test
	public void declineAJoinRequestAndRefuseAnInvitation() {
		String phone = ClassHost.phone();
		Store.SchoolClass mine = teacherClass(phone, 2);
		String otherTeacher = ClassHost.phone();
		Store.SchoolClass theirs = teacherClass(otherTeacher, 1);
		String applicantPhone = ClassHost.phone();
		String applicant = Host.account(applicantPhone, "李妈妈", "secret1");
		Activity main = ClassHost.login(phone);
		Host.tab(main, 1);
		api(applicantPhone, "/api/v1/class/join", "class_id", mine.id, "role_type", "0", "role_sub_name", "妈妈", "user_name", "李小明");
		api(otherTeacher, "/api/v1/user/batch_invite", "class_id", theirs.id, "phone_list", "[\"" + phone + "\"]");
		until(() -> main.findViewById(R.id.recent_list) != null && find(main.findViewById(R.id.recent_list), "加班级申请") != null
				&& find(main.findViewById(R.id.recent_list), "邀请通知") != null, 10000);
		ListView recent = main.findViewById(R.id.recent_list);
		tap(row(recent, "加班级申请"), "拒绝");
		until(() -> find(recent, "加班级申请") == null, 5000);
		tap(row(recent, "邀请通知"), "拒绝");
		until(() -> "您已拒绝加入该班级".equals(ShadowToast.getTextOfLatestToast()), 5000);
		synchronized (Host.backend().store()) {
			assertEquals(null, mine.members.get(applicant));
			assertEquals(-1, Host.backend().store().invites.stream().filter(i -> i.classId.equals(theirs.id)).findFirst().get().status);
		}
		assertEquals(null, find(recent, "邀请通知"));
	}

	/** The row of list showing text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row \"" + text + "\": " + texts(list));
	}

	@Test
	public void parentAnswersAnInvitationFromTheRecentList() {
		String teacherPhone = ClassHost.phone();
		Store.SchoolClass k = teacherClass(teacherPhone, 2);
		Store.SchoolClass other = teacherClass(ClassHost.phone(), 1);
		String phone = ClassHost.phone();
		Host.account(phone, "李妈妈", "secret1");
		api(phone, "/api/v1/class/join", "class_id", other.id, "role_type", "0", "role_sub_name", "妈妈", "user_name", "李小明");
		Activity main = ClassHost.login(phone);
		Host.tab(main, 1);
		// the teacher invites her phone number from his app
		api(teacherPhone, "/api/v1/user/batch_invite", "class_id", k.id, "phone_list", "[\"" + phone + "\"]");
		until(() -> main.findViewById(R.id.recent_list) != null && find(main.findViewById(R.id.recent_list), "邀请通知") != null, 10000);
		ListView recent = main.findViewById(R.id.recent_list);
		assertTrue(texts(recent).toString(), texts(recent).contains("王芳邀请你加入实验小学三年级1班"));
		tap(recent, "加入");
		Activity card = Host.next(main, 5000);
		until(() -> find(card.getWindow().getDecorView(), "实验小学") != null, 5000);
		assertEquals(null, find(recent, "邀请通知"));
		card.findViewById(R.id.btn_add_class).performClick();
		Activity form = Host.next(card, 5000);
		assertEquals(ClassCreateApplyJoinActivity.class, form.getClass());
	}
}
