/*
 * Holds one Smack XMPPConnection, built from the host, port and domain stored in preferences, and
 * starts or stops the Android services that use it. getInstance creates the singleton lazily and
 * builds the connection on first use or after it was dropped, while peekInstance never creates
 * anything. startIMRelatedService releases any waiting latch and creates a new one before starting
 * IMChatService, and stopIMRelatedService releases the latch and asks a running IMChatService to
 * stop. destroy stops the services, disconnects, drops the singleton and removes the stored server
 * keys. registerProviders installs the Smack IQ and extension parsers.
 */
package com.sytalor.im.connection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.GroupChatInvitation;

import com.sytalor.im.base.App;
import com.sytalor.im.imservice.IMChatService;
import com.sytalor.im.imservice.IMProcessService;
import com.sytalor.im.util.UserPrefs;

import java.util.concurrent.CountDownLatch;

public class ImConnectionManager {

	/**
	 * Rebuilt by every initConnection call and cleared by destroy.
	 */
	private static ConnectionConfiguration connectionConfig;
	/**
	 * Stays null until initConnection finds a host, and is null again after disconnect.
	 */
	private XMPPConnection xmppConnection;
	/**
	 * A latch with a count of one; each start or stop counts it down, releasing any thread
	 * awaiting it, before replacing or clearing it.
	 */
	public CountDownLatch connectedLatch;

	private static ImConnectionManager instance = null;

	private ImConnectionManager() {
	}

	/**
	 * Returns null before the first getInstance and after destroy, and never sets up a connection.
	 */
	public static ImConnectionManager peekInstance() {
		return instance;
	}

	public static ImConnectionManager getInstance() {
		if (instance == null) {
			instance = new ImConnectionManager();
		}
		// With no stored host, initConnection returns null, so each later getInstance call tries
		// again.
		if (instance.xmppConnection == null) {
			instance.initConnection();
		}
		return instance;
	}

	public static void destroy() {
		// stopIMRelatedService calls getInstance, so an instance exists at this point even if none
		// did before.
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
		// commit() writes synchronously, so the values are stored when this returns.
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

		// Releasing the old latch before replacing it lets a thread waiting on the previous start
		// return instead of blocking forever.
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
		// The same service receives both start and stop requests through startService, told apart
		// by this extra.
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

		// The stop request goes out only when the service reports itself running, so a stopped
		// service is not started just to be stopped.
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
		// The fixed request code and FLAG_UPDATE_CURRENT yield the same pending intent each time,
		// so cancel followed by setRepeating replaces the alarm rather than adding a second one.
		PendingIntent pend = PendingIntent.getService(App.getInstance(), 1001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) App.getInstance().getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(pend);
		// Fires first immediately, then every 60,000 ms of elapsed time; ELAPSED_REALTIME does not
		// wake a sleeping device.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000 * 60, pend);
	}

	/**
	 * 启动im相关service
	 */
	public static void startIMProcessService(Context context) {
		if (App.debugEnabled) {
			Log.i("IMCLIENT", "--------startIMProcessService");
		}
		// Starts the service once, unlike the repeating alarm above.
		context.startService(new Intent(context, IMProcessService.class));
	}

	public static String getHost() {
		// The empty default means no server is configured, and initConnection then builds nothing.
		return UserPrefs.getStringValue("xmpp_host", "");
	}

	public static int getPort() {
		// 5222 is the standard XMPP client port, used when no port is stored.
		int port = 5222;
		try {
			port = UserPrefs.getInt("xmpp_port",5222);
		} catch (ClassCastException e) {
			UserPrefs.removePref("xmpp_port");
			UserPrefs.putInt("xmpp_port", port);
		}
		return port;
	}

	public static String getDomain() {
		return UserPrefs.getStringValue("xmpp_domain", "");
	}

	public XMPPConnection initConnection() {
		// Smack's debug output follows the app's debug flag and must be set before the connection
		// is created.
		org.jivesoftware.smack.Connection.DEBUG_ENABLED = App.debugEnabled;

		final String host = getHost();
		// Returns null without touching xmppConnection.
		if (TextUtils.isEmpty(host)) return null;
		final int port = getPort();
		final String domain = getDomain();
		connectionConfig = new ConnectionConfiguration(host, port, domain);
		// Login does not use SASL, and TLS is used when the server offers it.
		connectionConfig.setSASLAuthenticationEnabled(false);
		connectionConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		connectionConfig.setReconnectionAllowed(true);
		connectionConfig.setSendPresence(true);
		// The roster is not fetched at login.
		connectionConfig.setRosterLoadedAtLogin(false);
		// A process-wide static setting: every incoming subscription request is accepted
		// automatically.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);

		// Constructing does not open the socket; isConnected stays false until connect and login
		// succeed on this object.
		xmppConnection = new XMPPConnection(connectionConfig);

		return xmppConnection;
	}

	public XMPPConnection getXmppConnection() {
		return xmppConnection;
	}

	public void disconnect() {
		if (xmppConnection != null) {
			// Nulling the field makes isConnected false and lets getInstance build a fresh
			// connection next time.
			xmppConnection.disconnect();
			xmppConnection = null;
		}
	}

	public boolean isConnected() {
		// True only when the connection both exists and is authenticated and connected.
		return xmppConnection != null && xmppConnection.isAuthenticated() && xmppConnection.isConnected();
	}

	/**
	 * Must run before stanzas in these namespaces are parsed; each call maps an element name and
	 * namespace to a parser.
	 */
	public void registerProviders(org.jivesoftware.smack.provider.ProviderManager pm) {

		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// Registered by class name, so if the class is absent this namespace is skipped
			// silently.
			pm.addIQProvider("query","jabber:iq:time",Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
			// Ignore.
		}

		// XHTML
		pm.addExtensionProvider("html","http://jabber.org/protocol/xhtml-im",new org.jivesoftware.smackx.provider.XHTMLExtensionProvider());

		// Roster Exchange
		pm.addExtensionProvider("x","jabber:x:roster",new org.jivesoftware.smackx.provider.RosterExchangeProvider());

		// Message Events
		pm.addExtensionProvider("x","jabber:x:event",new org.jivesoftware.smackx.provider.MessageEventProvider());

		// Chat State
		pm.addExtensionProvider("active","http://jabber.org/protocol/chatstates",new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		// Each chat-state element name needs its own entry, even though all share one namespace.
		pm.addExtensionProvider("composing","http://jabber.org/protocol/chatstates",new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("paused","http://jabber.org/protocol/chatstates",new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive","http://jabber.org/protocol/chatstates",new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());
		pm.addExtensionProvider("gone","http://jabber.org/protocol/chatstates",new org.jivesoftware.smackx.packet.ChatStateExtension.Provider());

		// FileTransfer
		pm.addIQProvider("si","http://jabber.org/protocol/si", new org.jivesoftware.smackx.provider.StreamInitiationProvider());

		// Group Chat Invitations
		pm.addExtensionProvider("x","jabber:x:conference",new GroupChatInvitation.Provider());

		// Service Discovery # Items
		pm.addIQProvider("query","http://jabber.org/protocol/disco#items", new org.jivesoftware.smackx.provider.DiscoverItemsProvider());

		// Service Discovery # Info
		pm.addIQProvider("query","http://jabber.org/protocol/disco#info", new org.jivesoftware.smackx.provider.DiscoverInfoProvider());

		// Data Forms
		pm.addExtensionProvider("x","jabber:x:data", new org.jivesoftware.smackx.provider.DataFormProvider());

		// MUC User
		pm.addExtensionProvider("x","http://jabber.org/protocol/muc#user", new org.jivesoftware.smackx.provider.MUCUserProvider());

		// MUC Admin
		pm.addIQProvider("query","http://jabber.org/protocol/muc#admin", new org.jivesoftware.smackx.provider.MUCAdminProvider());

		// MUC Owner
		pm.addIQProvider("query","http://jabber.org/protocol/muc#owner", new org.jivesoftware.smackx.provider.MUCOwnerProvider());

		// Delayed Delivery
		pm.addExtensionProvider("x","jabber:x:delay", new org.jivesoftware.smackx.provider.DelayInformationProvider());

		// Version
		try {
			// Like Time above, a missing class only skips the version namespace.
			pm.addIQProvider("query","jabber:iq:version",Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
			// Ignore.
		}

		// VCard
		pm.addIQProvider("vCard","vcard-temp", new org.jivesoftware.smackx.provider.VCardProvider());

		// Offline Message Requests
		pm.addIQProvider("offline","http://jabber.org/protocol/offline", new org.jivesoftware.smackx.packet.OfflineMessageRequest.Provider());

		// Offline Message Indicator
		pm.addExtensionProvider("offline","http://jabber.org/protocol/offline", new org.jivesoftware.smackx.packet.OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query","jabber:iq:last", new org.jivesoftware.smackx.packet.LastActivity.Provider());

		// User Search
		pm.addIQProvider("query","jabber:iq:search", new org.jivesoftware.smackx.search.UserSearch.Provider());

		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup","http://www.jivesoftware.org/protocol/sharedgroup", new org.jivesoftware.smackx.packet.SharedGroupsInfo.Provider());

		// JEP-33: Extended Stanza Addressing
		pm.addExtensionProvider("addresses","http://jabber.org/protocol/address",new org.jivesoftware.smackx.provider.MultipleAddressesProvider());

	}

}
