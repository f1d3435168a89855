package com.sytalor.im.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sytalor.im.Host;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.stub.server.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What the chat-job tests share: classes with members on the stand-in, the services the app starts
 * (run as Android would), and a second user as a plain XMPP client on Prosody.
 */
final class ChatJobs {
	private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();

	private static int nextPhone = (int) (System.nanoTime() % 100000);
	private static boolean spread;

	private ChatJobs() {
	}

	/** A new account with a fresh phone number and PASSWORD; answers its phone. */
	static String account(String nickname) {
		spreadIds();
		String phone = String.format("137%08d", nextPhone++);
		Host.account(phone, nickname, PASSWORD);
		return phone;
	}

	static final String PASSWORD = "pw123456";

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
				for (String name : new String[] {"nextUser", "nextClass"}) {
					java.lang.reflect.Field f = Store.class.getDeclaredField(name);
					f.setAccessible(true);
					f.setLong(store, Math.max(f.getLong(store), base * (name.equals("nextUser") ? 1 : 10)));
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

	/** Host.runUntil that also starts the services the app asked for, as Android would. */
	static boolean until(BooleanSupplier done, long timeoutMs) {
		return Host.runUntil(() -> {
			startServices();
			return done.getAsBoolean();
		}, timeoutMs);
	}

	/** Logs in on the login screen and waits until the app's XMPP session is up. */
	static Activity login(String phone, String password) {
		services.clear();
		Activity main = Host.login(phone, password);
		if (!until(() -> {
			ImConnectionManager m = ImConnectionManager.peekInstance();
			return m != null && m.getXmppConnection() != null && m.getXmppConnection().isAuthenticated();
		}, 20000)) {
			throw new AssertionError("no XMPP session");
		}
		return main;
	}

	private static void startServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> c = services.get(cls);
				if (c == null || shadowOf(c.get()).isStoppedBySelf()) {
					c = Robolectric.buildService(cls, intent).create();
					services.put(cls, c);
				}
				c.withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Opens a tab of the main screen. Robolectric's TabHost keeps the tab views out of its
	 * TabWidget, so a tap on them does nothing there; the tab is selected as the tap would.
	 */
	static void tab(Activity main, int index) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
	}

	/** Taps the view showing text (its nearest clickable ancestor), as a finger would. */
	static void tap(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on screen");
		}
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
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
			if (find(list.getChildAt(i), text) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The texts on an activity's screen. */
	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		Host.visibleTexts(a.getWindow().getDecorView(), out);
		return out;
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
		}

		/** The next message whose body holds text, within timeoutMs, running the app meanwhile. */
		Message next(String text, long timeoutMs) throws InterruptedException {
			Message[] found = new Message[1];
			until(() -> {
				Message m;
				while ((m = inbox.poll()) != null) {
					System.out.println("peer got " + m.toXML());
					if (m.getBody() != null && m.getBody().contains(text)) {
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
