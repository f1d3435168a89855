package com.sytalor.im.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.AdapterView;

import com.sytalor.im.Host;
import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.connection.LoginManager;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.ui.CoverpageActivity;
import com.sytalor.stub.server.Store;
import com.sytalor.stub.server.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the chat-job tests share: classes with members on the stand-in, login and logout with the
 * screens kept, list rows by their text, and a second user as a plain XMPP client on Prosody.
 */
final class ChatJobs {
	private static final Map<Activity, ActivityController<? extends Activity>> screens = new LinkedHashMap<>();

	static final String PASSWORD = "pw123456";
	private static int nextPhone = (int) (System.nanoTime() % 100000);
	private static boolean spread, standInOnline;

	private ChatJobs() {
	}

	/** A new account with a fresh phone number and PASSWORD; answers its phone. */
	static String account(String nickname) {
		spreadIds();
		String phone = String.format("135%08d", nextPhone++);
		Host.account(phone, nickname, PASSWORD);
		return phone;
	}

	static String id(String phone) {
		return Host.backend().store().userByPhone(phone).id;
	}

	/**
	 * Moves this JVM's user and class ids away from those of other test JVMs that share the one
	 * Prosody (each stand-in counts from the same start), so that their sessions do not meet.
	 */
	private static void spreadIds() {
		if (spread) {
			return;
		}
		spread = true;
		Store store = Host.backend().store();
		synchronized (store) {
			try {
				long base = 100000 + (System.nanoTime() / 1000 % 800) * 1000;
				String[] names = {"nextUser", "nextClass", "nextPublic"};
				long[] starts = {base, base * 10, base * 10 + 5000};
				for (int i = 0; i < names.length; i++) {
					java.lang.reflect.Field f = Store.class.getDeclaredField(names[i]);
					f.setAccessible(true);
					f.setLong(store, Math.max(f.getLong(store), starts[i]));
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A class on the stand-in with a teacher (role 1) and parents, all joined. */
	static Store.SchoolClass classOf(String name, String teacherId, String... parentIds) {
		Store store = Host.backend().store();
		synchronized (store) {
			Store.SchoolClass k = store.newClass(name, "实验小学", store.users.get(teacherId));
			Store.Member t = store.newMember(k, teacherId, 1);
			t.userName = store.users.get(teacherId).nickname;
			t.tags = "语文";
			t.joined = true;
			for (String p : parentIds) {
				Store.Member m = store.newMember(k, p, 0);
				m.userName = store.users.get(p).nickname;
				m.tags = "爸爸";
				m.joined = true;
			}
			return k;
		}
	}

	/**
	 * Logs in as Host.login does (launcher, login screen), keeping the screens for logout(), and
	 * waits until the app's XMPP session is up and the class contacts are synced. A session left
	 * by an earlier test in this JVM is ended first, through the app's own logout.
	 */
	static Activity login(String phone, String password) {
		logout();
		Host.services.clear();
		Activity splash = start(CoverpageActivity.class, new Intent(RuntimeEnvironment.getApplication(), CoverpageActivity.class));
		Activity login = next(splash, 20000);
		((EditText) login.findViewById(R.id.username)).setText(phone);
		((EditText) login.findViewById(R.id.pwd)).setText(password);
		login.findViewById(R.id.login).performClick();
		Activity main = next(login, 20000);
		if (!Host.until(() -> {
			ImConnectionManager m = ImConnectionManager.peekInstance();
			return m != null && m.getXmppConnection() != null && m.getXmppConnection().isAuthenticated();
		}, 20000)) {
			throw new AssertionError("no XMPP session");
		}
		// the class contacts the app syncs after login, without which it drops what they send
		Host.until(() -> {
			for (IMClass c : ImDao.getNormalClasses()) {
				if (!ImDao.hasUsersInClass(c.getClassId()) || ImDao.getChatRoom(c.getClassId(), "0") == null) {
					return false;
				}
			}
			return true;
		}, 10000);
		return main;
	}

	/** Starts a screen with its intent, as Android would, keeping it for logout(). */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.put(c.get(), c);
		return c.get();
	}

	/**
	 * Ends the screens of this test (else their receivers of app-wide broadcasts outlive it), then
	 * the app's logout (UserAccount.logoutAll) and a wait until its XMPP login thread, released by
	 * the logout, has given up (LoginManager.status back to "not logged in").
	 */
	static void logout() {
		List<ActivityController<? extends Activity>> open = new ArrayList<>(screens.values());
		screens.clear();
		Collections.reverse(open);
		for (ActivityController<? extends Activity> c : open) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		UserAccount.logoutAll();
		Host.until(() -> {
			try {
				java.lang.reflect.Field f = LoginManager.class.getDeclaredField("instance");
				f.setAccessible(true);
				java.lang.reflect.Field status = LoginManager.class.getDeclaredField("status");
				status.setAccessible(true);
				return status.getInt(f.get(null)) == 2;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}, 5000);
	}

	/** Host.next, keeping the screen's controller for back(). */
	static Activity next(Activity from, long timeoutMs) {
		Intent[] started = new Intent[1];
		Host.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		if (started[0] == null) {
			throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
		}
		try {
			Class<? extends Activity> cls = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
			return start(cls, started[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses back on a screen from next(), and takes it through pause, stop and destroy as Android does. */
	static void back(Activity screen) {
		screen.onBackPressed();
		screens.remove(screen).pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens a tab of the main screen. Robolectric's TabHost keeps the tab views out of its
	 * TabWidget, so a tap on them does nothing there; the tab is selected as the tap would.
	 */
	static void tab(Activity main, int index) {
		Host.tab(main, index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row of a list that shows text; answers false while no such row is laid out. */
	static boolean tapRow(AdapterView<?> list, String text) {
		View row = rowOf(list, text);
		if (row == null) {
			return false;
		}
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		return true;
	}

	/** Whether a list shows a row holding text (laying the list out first). */
	static boolean hasRow(AdapterView<?> list, String text) {
		return rowOf(list, text) != null;
	}

	/** Long-presses the row of a list that shows text, as the list does on a long touch. */
	static boolean pressRow(AdapterView<?> list, String text) {
		View row = rowOf(list, text);
		if (row == null) {
			return false;
		}
		int pos = list.getPositionForView(row);
		return list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
	}

	private static View rowOf(AdapterView<?> list, String text) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.find(list.getChildAt(i), text, false) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A second user: a plain XMPP client logged in to Prosody under the user's id. */
	static final class Peer implements AutoCloseable {
		final XMPPConnection conn;
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();

		Peer(String userId) throws Exception {
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 15222, "im.test");
			config.setSASLAuthenticationEnabled(false);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setReconnectionAllowed(false);
			config.setRosterLoadedAtLogin(false);
			config.setSendPresence(false);
			conn = new XMPPConnection(config);
			conn.connect();
			conn.addPacketListener(p -> inbox.add((Message) p), new PacketTypeFilter(Message.class));
			conn.login(userId, "peer", "peer" + System.nanoTime());
			conn.sendPacket(new Presence(Presence.Type.available));
			awaitStandIn();
		}

		/**
		 * Prosody asks the stand-in for room members through the stand-in's own XMPP session
		 * (system@im.test/stub-<port>), which it opens in the background: waits until that session
		 * answers, once per JVM, so that the first room message is not refused.
		 */
		private void awaitStandIn() throws Exception {
			if (standInOnline) {
				return;
			}
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				DiscoverInfo ask = new DiscoverInfo();
				ask.setTo("system@im.test/stub-" + StubServer.shared().port());
				PacketCollector answer = conn.createPacketCollector(new PacketIDFilter(ask.getPacketID()));
				conn.sendPacket(ask);
				IQ got = (IQ) answer.nextResult(2000);
				answer.cancel();
				if (got != null && got.getType() == IQ.Type.RESULT) {
					standInOnline = true;
					return;
				}
				Thread.sleep(200);
			}
			throw new AssertionError("the stand-in's XMPP session did not come up");
		}

		/** The next message whose body holds text, within timeoutMs, running the app meanwhile. */
		Message next(String text, long timeoutMs) {
			return next(m -> m.getBody() != null && m.getBody().contains(text), timeoutMs);
		}

		/** The next message that passes test, within timeoutMs, running the app meanwhile. */
		Message next(Predicate<Message> test, long timeoutMs) {
			Message[] found = new Message[1];
			Host.until(() -> {
				Message m;
				while ((m = inbox.poll()) != null) {
					if (test.test(m)) {
						found[0] = m;
						return true;
					}
				}
				return false;
			}, timeoutMs);
			return found[0];
		}

		@Override
		public void close() {
			conn.disconnect();
		}
	}
}
