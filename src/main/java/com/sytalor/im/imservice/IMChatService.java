/*
 * Listens on the shared XMPP connection for chat, normal and group-chat messages and hands each
 * one to a new worker thread. A main-thread handler turns posted results into local broadcasts or
 * a status-bar notification. onStartCommand() either subscribes the listener or, when the
 * isStopService extra is set, removes it and stops the service. Both paths then count down the
 * connection manager's connectedLatch. messageTime() and messageType() read packet properties with
 * fallbacks.
 */
package com.sytalor.im.imservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.cache.SoundCache;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.util.UserPrefs;

public class IMChatService extends Service {

	static final int MSG_NEW_MESSAGE = 1;
	static final int MSG_SYS_MESSAGE = 2;
	static final int MSG_NOTIFY = 3;
	public static boolean isRunning = false;
	Handler handler;
	volatile long lastActiveTime = System.currentTimeMillis();
	boolean subscribed = false;
	/**
	 * One listener instance lasts for the whole service, so subscribe() and unsubscribe() add and
	 * remove the same object.
	 */
	PacketListener connectionListener = new ChatMessageListener(this);

	@Override
	public void onCreate() {
		super.onCreate();

		isRunning = true;

		// Created on the thread that runs onCreate(), the main thread, so every message the
		// handler receives is processed there.
		handler = new MessageHandler();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts the service; it goes straight to the
		// default handling without subscribing.
		if(intent == null)
			return super.onStartCommand(null, flags, startId);
		
		
		boolean isStopService = intent.getBooleanExtra("isStopService", false);

		if (isStopService){
			unsubscribe();
			stopSelf();
			isRunning = false;
		}else{
			subscribe();
		}


		// Counted down on every non-null start, whether stopping or subscribing, so a thread
		// waiting on the latch resumes once the command is handled.
		if(ImConnectionManager.getInstance().connectedLatch != null){
			ImConnectionManager.getInstance().connectedLatch.countDown();
		}

		if (App.debugEnabled)
			Log.i("CHAT_APP","service countDown");

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unsubscribe();
		isRunning = false;
		super.onDestroy();
	}


	private void unsubscribe() {
		ImConnectionManager manager = ImConnectionManager.peekInstance();

		// The manager and its connection are each checked for null; if either is missing there is
		// no listener to remove.
		if (manager != null) {
			XMPPConnection conn = manager.getXmppConnection();
			if (conn != null) {
				conn.removePacketListener(connectionListener);
			}
		}
	}

	private void subscribe(){
		ImConnectionManager manager = ImConnectionManager.getInstance();

		// Without a manager, or below without a connection, there is nothing to listen on, so the
		// service stops itself and clears isRunning.
		if (manager == null) {
			stopSelf();
			isRunning = false;
			Log.e("chat_service","error state");
			return;
		}

		XMPPConnection conn = manager.getXmppConnection();

		if (conn != null) {
			isRunning = true;
			{ // addPacketListener keys on the listener, so adding it again is harmless
				// Only message packets of type chat, normal or groupchat pass; other types and
				// non-message packets never reach the listener.
				org.jivesoftware.smack.filter.OrFilter filter = new org.jivesoftware.smack.filter.OrFilter();
				filter.addFilter(new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
				filter.addFilter(new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.normal));
				filter.addFilter(new org.jivesoftware.smack.filter.MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.groupchat));

				conn.addPacketListener(connectionListener, filter);
			}
			subscribed = true;
		} else {
			stopSelf();
			isRunning = false;
			Log.e("chat_service","conn null");
		}

	}

	void dispatchMessage(org.jivesoftware.smack.packet.Message message) {
		if (message == null) {
			return;
		}
		// Each non-null message is handled on a new thread of its own, off the thread that
		// delivered it.
		new NoticeMessageThread(this, message).start();
	}

	final void processChatMessage(org.jivesoftware.smack.packet.Message message) {

		new ChatNotifyThread(this, message).start();
	}

	final void processSysMessage(org.jivesoftware.smack.packet.Message message) {

		new MessageReceiveThread(this, message).start();
	}

	public void sendCommand(String cmd) {
		SoundCache.getInstance().prefetchSound(cmd);
	}

	public static void showNotification(Context context, int iconId, Bundle bundle) {

		// Nothing is shown when message notifications are turned off; every preference read here
		// defaults to true when unset.
		if (UserPrefs.getBooleanPref("is_message_notify", true)) {
			String title = bundle.getString("title");
			String message = bundle.getString("content");
			int position = bundle.getInt("position", 1);

			// With details hidden, the body is replaced by a fixed generic text.
			if(!UserPrefs.getBooleanPref("is_message_show_detail", true)){
				message = "您有新消息";
			}

			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("position", position);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
			// extras, so a tap opens the latest position (default 1).
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			boolean vibrate = UserPrefs.getBooleanPref("is_vibrate_on", true);
			boolean sound = UserPrefs.getBooleanPref("is_sound_on", true);

			// Lights are always on. Vibrate and sound give DEFAULT_ALL, vibrate alone gives
			// vibrate plus lights, sound alone gives sound plus lights, and neither leaves lights
			// only.
			int defaultOption = Notification.DEFAULT_LIGHTS;
			if (vibrate && sound) {
				defaultOption = Notification.DEFAULT_ALL;
			} else {
				if (vibrate) {
					defaultOption = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
				}
				if (sound) {
					defaultOption = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
				}
			}

			android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(App.getInstance());
			Notification notification = notificationBuilder.setSmallIcon(iconId)
					.setTicker("收到新消息！").setContentTitle(title)
					.setContentText(message)
					.setContentIntent(contentIntent)
					.setDefaults(defaultOption)
					.build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 makes each new notification replace the previous one rather than
			// stack.
			nm.notify(1, notification);
		}

	}



	class MessageHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			// MSG_NEW_MESSAGE and MSG_SYS_MESSAGE expect an IMMessage in obj and rebroadcast it
			// locally under different actions; MSG_NOTIFY expects a Bundle with title, content and
			// position.
			switch (msg.what) {
			case MSG_NEW_MESSAGE:
				IMMessage iMMessage = (IMMessage) msg.obj;
				Intent intent = new Intent("com.sytalor.im.new_message");
				intent.putExtra("message", iMMessage);
				LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
				break;
			case MSG_SYS_MESSAGE:
				iMMessage = (IMMessage) msg.obj;
				intent = new Intent("com.sytalor.im.sys_message");
				intent.putExtra("message", iMMessage);
				LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
				break;

			case MSG_NOTIFY:
				Bundle bundle = (Bundle) msg.obj;
				showNotification(IMChatService.this,
						R.drawable.icon,
						bundle);
				break;
			default:
				break;
			}
		}
		
	}

	/** The packet's message_time, or now when it has none. */
	static long messageTime(Packet packet) {
		Object time = packet.getProperty("message_time");
		// A value of another type, such as an Integer, also falls back to the current time.
		return time instanceof Long ? (Long) time : System.currentTimeMillis();
	}

	/** The packet's message_type, or a text message when it has none. */
	static int messageType(Packet packet) {
		Object type = packet.getProperty("message_type");
		// Only an Integer is accepted; a value stored as another type also falls back to
		// TYPE_TEXT.
		return type instanceof Integer ? (Integer) type : IMMessage.TYPE_TEXT;
	}
}
