package com.sytalor.im.jobs;

import static com.sytalor.im.Host.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.imservice.IMProcessService;
import com.sytalor.im.ui.LoginActivity;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.stub.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 8: keeping the IM session: re-arming, network changes, token refresh, a dead token. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	/** The connection manager is static: a session another test left open ends here first. */
	@Before
	@After
	public void logout() {
		UserAccount.logoutAll();
	}

	/** Logs in on the login screen with an account that has a class; answers Main. */
	private static Activity main() {
		String phone = AccountJobs.phone();
		AccountJobs.classOf(Host.account(phone, "Jo", "secret1"), "七班");
		return Host.login(phone, "secret1");
	}

	/** The app's XMPP session is up, as the logged-in user. */
	private static boolean online() {
		ImConnectionManager m = ImConnectionManager.peekInstance();
		return m != null && m.isConnected() && m.getXmppConnection().getUser().startsWith(UserPrefs.getUserId() + "@");
	}

	private static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void sessionIsReArmedAndFollowsTheNetwork() {
		main();
		assertTrue("no XMPP session", until(SessionJobsTest::online, 20000));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertEquals(IMProcessService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		network(false);
		assertTrue(until(() -> !online(), 10000));
		network(true);
		assertTrue(until(SessionJobsTest::online, 20000));
		assertTrue(UserPrefs.getBooleanPref("is_online"));
	}

	/**
	 * Logs in with a class and leaves Main with back twice, as Android ends it; the refresh runs
	 * then. Answers the token Main had.
	 */
	private static String leaveMain(boolean tokenDead) {
		String phone = AccountJobs.phone();
		AccountJobs.classOf(Host.account(phone, "Kay", "secret1"), "八班");
		Activity login = AccountJobs.start(null);
		AccountJobs.type(login, R.id.username, phone);
		AccountJobs.type(login, R.id.pwd, "secret1");
		AccountJobs.tap(login, R.id.login);
		ActivityController<? extends Activity> main = Host.nextController(login, 20000);
		String token = UserPrefs.getAccessToken();
		if (tokenDead) {
			synchronized (Host.backend().store()) {
				Host.backend().store().tokens.remove(UserPrefs.getAccessToken());
			}
		}
		main.get().onBackPressed();
		main.get().onBackPressed();
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();
		return token;
	}

	/** Leaving Main refreshes the token: the new one is stored, the old one is dead on the server. */
	@Test
	public void leavingMainRefreshesTheToken() {
		String old = leaveMain(false);
		Host.runUntil(() -> !old.equals(UserPrefs.getAccessToken()), 10000);

		Store store = Host.backend().store();
		synchronized (store) {
			assertFalse(store.tokens.containsKey(old));
			assertEquals(UserPrefs.getUserId(), store.tokens.get(UserPrefs.getAccessToken()));
		}
	}

	/** A refresh answered 11002 logs the app out. */
	@Test
	public void refreshWithADeadTokenLogsOut() {
		leaveMain(true);
		assertTrue(Host.runUntil(() -> !UserPrefs.isLoggedIn(), 10000));
	}

	/** The server drops the token (11002): Main asks to log in again and its button leads to login. */
	@Test
	public void deadTokenLeadsToLoginAgain() {
		Activity main = main();
		Store store = Host.backend().store();
		synchronized (store) {
			store.tokens.remove(UserPrefs.getAccessToken());
		}
		Host.tab(main, 4);
		Host.runUntil(() -> AccountJobs.dialogTexts().contains("您的账号已在其他设备登录，请重新登录"), 10000);

		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertEquals(LoginActivity.class, Host.next(main, 5000).getClass());
		assertFalse(UserPrefs.isLoggedIn());
	}
}
