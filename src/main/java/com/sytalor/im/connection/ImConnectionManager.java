package com.sytalor.im.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import c.b.a.P;
import c.b.a.Y;
import c.b.a.ab;
import c.b.b.D;
import c.b.b.j_2;

import com.sytalor.im.base.App;
import com.sytalor.im.imservice.IMChatService;
import com.sytalor.im.imservice.IMProcessService;
import com.sytalor.im.util.UserPrefs;

import java.util.concurrent.CountDownLatch;

public class ImConnectionManager {

	private static c.b.a.s connectionConfig;
	private ab xmppConnection;
	public CountDownLatch connectedLatch;

	private static ImConnectionManager instance = null;

	private ImConnectionManager() {
	}

	public static ImConnectionManager peekInstance() {
		return instance;
	}

	public static ImConnectionManager getInstance() {
		if (instance == null) {
			instance = new ImConnectionManager();
		}
		if (instance.xmppConnection == null) {
			instance.initConnection();
		}
		return instance;
	}

	public static void destroy() {
		stopIMRelatedService(App.getInstance());
		if (instance != null) {
			instance.disconnect();
			instance = null;
			connectionConfig = null;
		}
		clearServerConfig();
	}

	public static void saveServerConfig(String host, int port, String domain) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
		preferences.edit().putString("xmpp_host", host).putInt("xmpp_port", port).putString("xmpp_domain", domain).commit();
	}
	public static void clearServerConfig() {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE);
		preferences.edit().remove("xmpp_host").remove("xmpp_port").remove("xmpp_domain").commit();
	}

	public static void startIMRelatedService(Context context) {

		if (App.debugEnabled) {
			Log.i("IMCLIENT", "startIMRelatedService");
		}

		final CountDownLatch latch = getInstance().connectedLatch;
		if (latch != null) {
			getInstance().connectedLatch = null;
			latch.countDown();
		}

		getInstance().connectedLatch = new CountDownLatch(1);

		if (App.debugEnabled) {
			Log.i("IMCLIENT", "new CountDownLatch");
		}

		Intent intent = new Intent(context, IMChatService.class);
		intent.putExtra("isStopService", false);
		context.startService(intent);
	}

	public static void stopIMRelatedService(Context context) {

		if (App.debugEnabled) {
			Log.i("IMCLIENT", "stopIMRelatedService");
		}

		final CountDownLatch latch = getInstance().connectedLatch;
		if (latch != null) {
			if (App.debugEnabled) {
				Log.i("IMCLIENT", "stopIMRelatedService: countDown");
			}
			getInstance().connectedLatch = null;
			latch.countDown();
		}

		if (IMChatService.isRunning) {
			final Intent intent = new Intent(context, IMChatService.class);
			intent.putExtra("isStopService", true);
			context.startService(intent);
		}

	}

	public static void startRepeatIMProcessService() {
		if (App.debugEnabled) {
			Log.i("IMCLIENT", "--------startRepeatIMProcessService");
		}
		Intent alarmIntent = new Intent(App.getInstance(), IMProcessService.class);
		PendingIntent pend = PendingIntent.getService(App.getInstance(), 1001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pend);
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000 * 60, pend);
	}

	/**
	 * 启动im相关service
	 */
	public static void startIMProcessService(Context context) {
		if (App.debugEnabled) {
			Log.i("IMCLIENT", "--------startIMProcessService");
		}
		context.startService(new Intent(context, IMProcessService.class));
	}

	public static String getHost() {
		return UserPrefs.getStringValue("xmpp_host", "");
	}

	public static int getPort() {
		int port = 5222;
		try {
			port = UserPrefs.getIntValue("xmpp_port",5222);
		} catch (ClassCastException e) {
			UserPrefs.removeIntValue("xmpp_port");
			UserPrefs.putIntValue("xmpp_port", port);
		}
		return port;
	}

	public static String getDomain() {
		return UserPrefs.getStringValue("xmpp_domain", "");
	}

	public ab initConnection() {
		c.b.a.r.f = App.debugEnabled;
		Y.a(App.getInstance());

		final String host = getHost();
		if (TextUtils.isEmpty(host)) return null;
		final int port = getPort();
		final String domain = getDomain();
		connectionConfig = new c.b.a.c_2(host, port, domain);
		connectionConfig.g(false);
		connectionConfig.a(c.b.a.s.a_2.enabled);
		connectionConfig.i(true);
		connectionConfig.j(true);
		connectionConfig.k(false);
		P.a(P.d_2.accept_all);

		xmppConnection = new ab(connectionConfig);

		return xmppConnection;
	}

	public ab getXmppConnection() {
		return xmppConnection;
	}

	public void disconnect() {
		if (xmppConnection != null) {
			xmppConnection.t();
			xmppConnection = null;
		}
	}

	public boolean isConnected() {
		return xmppConnection != null && xmppConnection.g() && xmppConnection.f();
	}

	public void registerProviders(c.b.a.f.e pm) {

		// Private Data Storage
		pm.a("query", "jabber:iq:private", new D.a_2());

		// Time
		try {
			pm.a("query","jabber:iq:time",Class.forName("c.b.b.i.C"));
		} catch (ClassNotFoundException e) {
			// Ignore.
		}

		// XHTML
		pm.b("html","http://jabber.org/protocol/xhtml-im",new c.b.b.k.u());

		// Roster Exchange
		pm.b("x","jabber:x:roster",new c.b.b.k.r());

		// Message Events
		pm.b("x","jabber:x:event",new c.b.b.k.n());

		// Chat State
		pm.b("active","http://jabber.org/protocol/chatstates",new c.b.b.i.c_2.a_2());
		pm.b("composing","http://jabber.org/protocol/chatstates",new c.b.b.i.c_2.a_2());
		pm.b("paused","http://jabber.org/protocol/chatstates",new c.b.b.i.c_2.a_2());
		pm.b("inactive","http://jabber.org/protocol/chatstates",new c.b.b.i.c_2.a_2());
		pm.b("gone","http://jabber.org/protocol/chatstates",new c.b.b.i.c_2.a_2());

		// FileTransfer
		pm.a("si","http://jabber.org/protocol/si", new c.b.b.k.s());

		// Group Chat Invitations
		pm.b("x","jabber:x:conference",new j_2.a_2());

		// Service Discovery # Items
		pm.a("query","http://jabber.org/protocol/disco#items", new c.b.b.k.g());

		// Service Discovery # Info
		pm.a("query","http://jabber.org/protocol/disco#info", new c.b.b.k.f());

		// Data Forms
		pm.b("x","jabber:x:data", new c.b.b.k.c_2());

		// MUC User
		pm.b("x","http://jabber.org/protocol/muc#user", new c.b.b.k.m());

		// MUC Admin
		pm.a("query","http://jabber.org/protocol/muc#admin", new c.b.b.k.k());

		// MUC Owner
		pm.a("query","http://jabber.org/protocol/muc#owner", new c.b.b.k.l());

		// Delayed Delivery
		pm.b("x","jabber:x:delay", new c.b.b.k.e());

		// Version
		try {
			pm.a("query","jabber:iq:version",Class.forName("c.b.b.i.M"));
		} catch (ClassNotFoundException e) {
			// Ignore.
		}

		// VCard
		pm.a("vCard","vcard-temp", new c.b.b.k.t());

		// Offline Message Requests
		pm.a("offline","http://jabber.org/protocol/offline", new c.b.b.i.u.b_2());

		// Offline Message Indicator
		pm.b("offline","http://jabber.org/protocol/offline", new c.b.b.i.t.a_2());

		// Last Activity
		pm.a("query","jabber:iq:last", new c.b.b.i.l.a_2());

		// User Search
		pm.a("query","jabber:iq:search", new c.b.b.n.b_2.a_2());

		// SharedGroupsInfo
		pm.a("sharedgroup","http://www.jivesoftware.org/protocol/sharedgroup", new c.b.b.i.A.a_2());

		// JEP-33: Extended Stanza Addressing
		pm.b("addresses","http://jabber.org/protocol/address",new c.b.b.k.o());

	}

}
