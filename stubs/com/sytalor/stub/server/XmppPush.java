package com.sytalor.stub.server;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * Part of the stand-in for the app's server (see StubServer): sends what the server tells a user
 * over XMPP (type "normal" messages with notify_type) through Prosody (stubs/prosody), logged in
 * as system@domain, or as the public account for public-account messages. The host takes any
 * password. The presence status of system@domain is the stand-in's base URL, which Prosody's
 * mod_class_chat asks for room members (with several stand-ins, each is asked in turn). Sends run on one background thread, in order; while
 * Prosody cannot be reached they are dropped.
 */
final class XmppPush {
	final String host, domain;
	final int port;
	private final String serverUrl;
	private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "xmpp-push");
		t.setDaemon(true);
		return t;
	});
	/** Logged-in connections by user name; used on the worker thread only. */
	private final Map<String, XMPPConnection> connections = new HashMap<String, XMPPConnection>();
	private boolean reachable = true;

	XmppPush(String host, int port, String domain, String serverUrl) {
		this.host = host;
		this.port = port;
		this.domain = domain;
		this.serverUrl = serverUrl;
		// system@domain stays logged in, so that room messages find the stand-in.
		worker.scheduleWithFixedDelay(() -> connection("system"), 0, 5, TimeUnit.SECONDS);
	}

	/** A notice to userId@domain from system@domain, with class_id unless classId is null. */
	void notice(String userId, int notifyType, int messageType, String content, String classId) {
		send("system", userId, notifyType, messageType, content, classId);
	}

	/** A public-account message (notify_type 10), from publicId@domain. */
	void publicMessage(String publicId, String userId, int messageType, String content) {
		send(publicId, userId, 10, messageType, content, null);
	}

	private void send(String from, String userId, int notifyType, int messageType, String content, String classId) {
		worker.execute(() -> {
			XMPPConnection conn = connection(from);
			if (conn == null) {
				System.out.println("XMPP: not sent to " + userId + " (notify_type " + notifyType + "): no Prosody");
				return;
			}
			Message msg = new Message(userId + "@" + domain, Message.Type.normal);
			msg.setBody(content);
			msg.setProperty("notify_type", notifyType);
			msg.setProperty("message_type", messageType);
			msg.setProperty("message_time", System.currentTimeMillis());
			msg.setProperty("message_content", content);
			if (classId != null) msg.setProperty("class_id", classId);
			conn.sendPacket(msg);
			System.out.println("XMPP: notify_type " + notifyType + " to " + userId + ": " + content);
		});
	}

	/**
	 * Empties the XMPP inbox of a new account: Prosody keeps offline messages, and an earlier
	 * stand-in may have given the same id to another user. Logs in with presence (which delivers
	 * them), waits for an answer to a later query, and leaves.
	 */
	void drain(String userId) {
		worker.execute(() -> {
			XMPPConnection conn = new XMPPConnection(config());
			try {
				conn.connect();
				conn.login(userId, "stand-in", "drain");
				conn.sendPacket(new Presence(Presence.Type.available));
				IQ query = new IQ() {
					public String getChildElementXML() {
						return "<query xmlns='jabber:iq:version'/>";
					}
				};
				query.setTo(domain);
				PacketCollector answer = conn.createPacketCollector(new PacketIDFilter(query.getPacketID()));
				conn.sendPacket(query);
				answer.nextResult(5000);
				answer.cancel();
			} catch (XMPPException e) {
				// No Prosody: nothing kept either.
			} finally {
				conn.disconnect();
			}
		});
	}

	private ConnectionConfiguration config() {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port, domain);
		// Legacy authentication, as the app logs in.
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		config.setRosterLoadedAtLogin(false);
		config.setSendPresence(false);
		return config;
	}

	private XMPPConnection connection(String user) {
		XMPPConnection conn = connections.get(user);
		if (conn != null && conn.isConnected() && conn.isAuthenticated()) return conn;
		if (conn != null) conn.disconnect();
		connections.remove(user);
		conn = new XMPPConnection(config());
		try {
			conn.connect();
			// One resource per stand-in, so that several (tests, a running one) do not log each other out.
			conn.login(user, "stand-in", "stub-" + serverUrl.substring(serverUrl.lastIndexOf(':') + 1));
			conn.sendPacket(new Presence(Presence.Type.available, serverUrl, 0, Presence.Mode.available));
		} catch (XMPPException e) {
			conn.disconnect();
			if (reachable) System.out.println("XMPP: Prosody not reachable at " + host + ":" + port + " (" + e.getMessage() + ")");
			reachable = false;
			return null;
		}
		if (!reachable) System.out.println("XMPP: connected to " + host + ":" + port);
		reachable = true;
		connections.put(user, conn);
		return conn;
	}

	void stop() {
		worker.shutdownNow();
		try {
			worker.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (XMPPConnection conn : connections.values()) conn.disconnect();
		connections.clear();
	}
}
