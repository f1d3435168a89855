package com.sytalor.im.jobs;

import static com.sytalor.im.jobs.AccountJobs.start;
import static com.sytalor.im.jobs.AccountJobs.tap;
import static com.sytalor.im.jobs.AccountJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.ui.GetForgetActiveCodeActivity;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.ui.GetRegisterActiveCodeActivity;
import com.sytalor.im.ui.RegisterActivity;
import com.sytalor.im.ui.RegisterFinishWizardActivity;
import com.sytalor.im.ui.UpdatePwdPersonalInfoActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 (register), 4 (log in), 5 (SMS-code login / reset password), 6 (change password). */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@After
	public void logout() {
		UserAccount.logoutAll();
	}

	/** Login -> SMS login with a new phone -> "register": the register screen. */
	private static Activity registerScreen(String phone) {
		Activity login = start(null);
		type(login, R.id.username, phone);
		tap(login, R.id.activeLogin);
		Activity forget = Host.next(login, 5000);
		tap(forget, R.id.get_vcode);
		Host.runUntil(() -> AccountJobs.dialogTexts().contains("注册"), 10000);
		AccountJobs.tapDialog("注册");
		return Host.next(forget, 5000);
	}

	@Test
	public void registerWithTheCodeFromTheSmsThenSetThePassword() {
		String phone = AccountJobs.phone();
		Activity register = registerScreen(phone);
		type(register, R.id.user_name, "Bea");
		type(register, R.id.phone, phone);
		tap(register, R.id.next_step);
		Activity code = Host.next(register, 10000);
		assertEquals(GetRegisterActiveCodeActivity.class, code.getClass());
		Host.runUntil(() -> Host.backend().smsCode(phone) != null, 10000);

		RuntimeEnvironment.getApplication().sendBroadcast(
				AccountJobs.smsReceived("10690000123", "【家校沟通】验证码 " + Host.backend().smsCode(phone) + "，请勿告诉他人"));
		Host.runUntil(() -> false, 200);
		assertEquals(Host.backend().smsCode(phone), ((EditText) code.findViewById(R.id.vcode)).getText().toString());
		tap(code, R.id.login);
		Activity password = Host.next(code, 10000);
		assertEquals(UpdatePwdPersonalInfoActivity.class, password.getClass());
		type(password, R.id.newpwd_editText, "pass1234");
		type(password, R.id.newpwd2_editText, "pass1234");
		tap(password, R.id.finish);

		assertEquals(RegisterFinishWizardActivity.class, Host.next(password, 10000).getClass());
		Store.User u = Host.backend().store().userByPhone(phone);
		assertEquals("Bea", u.nickname);
		assertEquals(ImageSizeUtil.encryptPassword("pass1234"), u.password);
		assertTrue(UserPrefs.isLoggedIn());
	}

	@Test
	public void registerWithARegisteredPhoneOffersLogin() {
		String taken = AccountJobs.phone();
		Host.account(taken, "Cid", "secret1");
		Activity register = registerScreen(AccountJobs.phone());
		type(register, R.id.user_name, "Cid");
		type(register, R.id.phone, taken);
		tap(register, R.id.next_step);
		Host.runUntil(() -> AccountJobs.dialogTexts().contains("该手机号已经注册，请直接登录"), 10000);

		AccountJobs.tapDialog("登录");
		assertEquals(LoginActivity.class, Host.next(register, 5000).getClass());
	}

	@Test
	public void loginSyncsTheClassesAndOpensMain() {
		String phone = AccountJobs.phone();
		Store.SchoolClass k = AccountJobs.classOf(Host.account(phone, "Dan", "secret1"), "二班");
		Activity login = start(null);
		type(login, R.id.username, phone);
		type(login, R.id.pwd, "secret1");
		tap(login, R.id.login);

		Activity main = Host.next(login, 20000);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(0, main.getIntent().getIntExtra("position", -1));
		assertEquals(k.id, ImDao.getAllClasses().get(0).getClassId());
		assertEquals(Host.backend().store().userByPhone(phone).id, UserPrefs.getUserId());
	}

	/** Wrong password, unregistered phone, short phone, empty password: each as the login screen answers it. */
	@Test
	public void loginRefusalsAreAnsweredOnTheLoginScreen() {
		String phone = AccountJobs.phone();
		Host.account(phone, "Eve", "secret1");
		Activity login = start(null);
		type(login, R.id.username, phone);
		type(login, R.id.pwd, "secret2");
		tap(login, R.id.login);
		Host.runUntil(() -> AccountJobs.dialogTexts().contains("手机号或密码错误，请重新输入，或使用验证码登录"), 10000);
		assertFalse(UserPrefs.isLoggedIn());
		AccountJobs.tapDialog("修改");

		String stranger = AccountJobs.phone();
		type(login, R.id.username, stranger);
		tap(login, R.id.login);
		Host.runUntil(() -> AccountJobs.dialogTexts().contains("手机号" + stranger + "尚未注册"), 10000);
		AccountJobs.tapDialog("我知道了");

		type(login, R.id.username, "1390000");
		tap(login, R.id.login);
		Host.runUntil(() -> false, 300);
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.username, phone);
		type(login, R.id.pwd, "");
		assertFalse(login.findViewById(R.id.login).isEnabled());
		tap(login, R.id.login);
		Host.runUntil(() -> false, 300);
		assertTrue(AccountJobs.dialogTexts().isEmpty());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Login -> "SMS login" -> code -> new password -> Main; the new password then logs in. */
	@Test
	public void smsCodeLoginSetsANewPassword() {
		String phone = AccountJobs.phone();
		AccountJobs.classOf(Host.account(phone, "Fay", "forgotten"), "三班");
		Activity login = start(null);
		type(login, R.id.username, phone);
		tap(login, R.id.activeLogin);
		Activity forget = Host.next(login, 5000);
		tap(forget, R.id.get_vcode);
		Activity code = Host.next(forget, 10000);
		assertEquals(GetForgetActiveCodeActivity.class, code.getClass());
		Host.runUntil(() -> Host.backend().smsCode(phone) != null, 10000);
		type(code, R.id.vcode, Host.backend().smsCode(phone));
		tap(code, R.id.login);
		Activity password = Host.next(code, 10000);
		type(password, R.id.newpwd_editText, "fresh123");
		type(password, R.id.newpwd2_editText, "fresh123");
		tap(password, R.id.finish);
		assertEquals(MainActivity.class, Host.next(password, 10000).getClass());

		UserAccount.logoutAll();
		assertEquals(MainActivity.class, Host.login(phone, "fresh123").getClass());
	}

	/** Personal tab -> "change password": the old password is checked first, then the new one is saved. */
	@Test
	public void changePasswordFromThePersonalTab() {
		String phone = AccountJobs.phone();
		AccountJobs.classOf(Host.account(phone, "Gus", "secret1"), "四班");
		Activity main = Host.login(phone, "secret1");
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// What a tap on the tab does (Robolectric's TabHost keeps no tab views in the TabWidget).
		tabs.setCurrentTab(4);
		Host.runUntil(() -> main.findViewById(R.id.password_layout) != null, 5000);
		tap(main, R.id.password_layout);
		Dialog check = ShadowDialog.getLatestDialog();
		((EditText) check.findViewById(R.id.pwd_editText)).setText("wrong12");
		check.findViewById(R.id.confirm_textView).performClick();
		Host.runUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(check.isShowing());

		((EditText) check.findViewById(R.id.pwd_editText)).setText("secret1");
		check.findViewById(R.id.confirm_textView).performClick();
		Activity password = Host.next(main, 10000);
		assertEquals(3, password.getIntent().getIntExtra("from_type", -1));
		type(password, R.id.newpwd_editText, "better99");
		type(password, R.id.newpwd2_editText, "better99");
		tap(password, R.id.finish);
		Host.runUntil(() -> password.isFinishing(), 10000);

		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(ImageSizeUtil.encryptPassword("better99"), Host.backend().store().userByPhone(phone).password);
	}

	/** A short phone, an SMS from another sender, a wrong code: the register screens stay and say so. */
	@Test
	public void registerRefusesAShortPhoneAndAWrongCode() {
		String phone = AccountJobs.phone();
		Activity register = registerScreen(phone);
		type(register, R.id.user_name, "Lu");
		type(register, R.id.phone, "138001");
		tap(register, R.id.next_step);
		Host.runUntil(() -> false, 300);
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		type(register, R.id.phone, phone);
		tap(register, R.id.next_step);
		Activity code = Host.next(register, 10000);
		Host.runUntil(() -> Host.backend().smsCode(phone) != null, 10000);

		RuntimeEnvironment.getApplication().sendBroadcast(
				AccountJobs.smsReceived("13912345678", "验证码 " + Host.backend().smsCode(phone)));
		Host.runUntil(() -> false, 200);
		assertEquals("", ((EditText) code.findViewById(R.id.vcode)).getText().toString());
		type(code, R.id.vcode, "000000".equals(Host.backend().smsCode(phone)) ? "111111" : "000000");
		tap(code, R.id.login);
		Host.runUntil(() -> "验证码输入有误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("验证码输入有误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(code).getNextStartedActivity());
		assertNull(Host.backend().store().userByPhone(phone));
	}

	/** The new-password screen: length and repeat checks; back leaves only the change-password screen. */
	@Test
	public void passwordScreenChecksTheInputAndBack() {
		Host.backend();
		Activity reset = Robolectric.buildActivity(UpdatePwdPersonalInfoActivity.class,
				new Intent().putExtra("from_type", 1)).setup().get();
		type(reset, R.id.newpwd_editText, "12345");
		type(reset, R.id.newpwd2_editText, "12345");
		tap(reset, R.id.finish);
		Host.runUntil(() -> false, 100);
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.newpwd_editText, "123456");
		tap(reset, R.id.finish);
		Host.runUntil(() -> false, 100);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		reset.onBackPressed();
		Host.runUntil(() -> false, 100);
		assertEquals("请填写登录密码，谢谢", ShadowToast.getTextOfLatestToast());
		assertFalse(reset.isFinishing());

		Activity change = Robolectric.buildActivity(UpdatePwdPersonalInfoActivity.class,
				new Intent().putExtra("from_type", 3)).setup().get();
		tap(change, R.id.back_layout);
		assertTrue(change.isFinishing());
	}
}
