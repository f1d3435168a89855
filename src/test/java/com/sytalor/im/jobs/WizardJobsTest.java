package com.sytalor.im.jobs;

import static com.sytalor.im.jobs.AccountJobs.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.ui.ClassCreateApplyJoinActivity;
import com.sytalor.im.ui.ClassCreateSearchByClassidActivity;
import com.sytalor.im.ui.CreateClassActivity;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.ui.RegisterFinishWizardActivity;
import com.sytalor.im.ui.ScanClassResultActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the first-use wizard of an account without classes. */
@RunWith(RobolectricTestRunner.class)
public class WizardJobsTest {

	@After
	public void logout() {
		UserAccount.logoutAll();
	}

	/** A class whose teacher invited phone; answers the invitation. */
	private static Store.Invite invitingClass(String name, String phone) {
		String teacher = Host.account(AccountJobs.phone(), "Ms Li", "secret1");
		Store.SchoolClass k = AccountJobs.classOf(teacher, name);
		Store.Invite i = new Store.Invite();
		i.classId = k.id;
		i.phone = phone;
		i.inviterId = teacher;
		synchronized (Host.backend().store()) {
			Host.backend().store().invites.add(i);
		}
		return i;
	}

	@Test
	public void invitationsAreListedRefusedAndAccepted() {
		String phone = AccountJobs.phone();
		Host.account(phone, "Hal", "secret1");
		Store.Invite refused = invitingClass("五班", phone);
		invitingClass("六班", phone);
		Activity wizard = Host.login(phone, "secret1");
		assertEquals(RegisterFinishWizardActivity.class, wizard.getClass());
		ListView list = (ListView) wizard.findViewById(R.id.invite_list);
		Host.runUntil(() -> list.getAdapter() != null && list.getChildCount() == 2, 10000);
		List<String> texts = new ArrayList<String>();
		Host.visibleTexts(list, texts);
		assertTrue(texts.toString(), texts.contains("班级号：" + refused.classId));

		list.getChildAt(0).findViewById(R.id.reject).performClick();
		Host.runUntil(() -> list.getChildCount() == 1, 10000);
		assertEquals("您已拒绝加入该班级", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, refused.status);

		list.getChildAt(0).findViewById(R.id.accept).performClick();
		Activity join = Host.next(wizard, 5000);
		assertEquals(ClassCreateApplyJoinActivity.class, join.getClass());
		assertTrue(join.getIntent().getBooleanExtra("isFromInvitedList", false));
		assertEquals("申请加入实验小学 六班", ((TextView) join.findViewById(R.id.title)).getText().toString());
	}

	/** Search, scan, create; then five taps on back within two seconds log out. */
	@Test
	public void searchScanCreateAndFiveBackTapsLogOut() {
		String phone = AccountJobs.phone();
		Host.account(phone, "Ida", "secret1");
		Activity wizard = Host.login(phone, "secret1");
		Host.runUntil(() -> wizard.findViewById(R.id.empty_invite).getVisibility() == View.VISIBLE, 10000);

		tap(wizard, R.id.search_class);
		assertEquals(ClassCreateSearchByClassidActivity.class, Host.next(wizard, 5000).getClass());
		tap(wizard, R.id.create_class);
		assertEquals(CreateClassActivity.class, Host.next(wizard, 5000).getClass());
		tap(wizard, R.id.scan_class_qr_code);
		Intent scan = shadowOf(wizard).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		String qr = Host.backend().url() + "/class/0a1b2c3d";
		Activity camera = Robolectric.buildActivity(CaptureActivity.class,
				new Intent(scan).putExtra(CaptureActivity.EXTRA_SCAN_RESULT, qr)).setup().get();
		shadowOf(wizard).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		Intent result = shadowOf(wizard).getNextStartedActivity();
		assertEquals(ScanClassResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(qr, result.getStringExtra(Intent.EXTRA_TEXT));

		for (int i = 0; i < 4; i++) {
			tap(wizard, R.id.back_layout);
		}
		Host.runUntil(() -> false, 500);
		assertTrue(UserPrefs.isLoggedIn());
		tap(wizard, R.id.back_layout);
		assertEquals(LoginActivity.class, Host.next(wizard, 10000).getClass());
		assertFalse(UserPrefs.isLoggedIn());
	}
}
