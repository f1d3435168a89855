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
import android.support.v4.content.m;
import android.util.Log;

import c.b.a.A;
import c.b.a.ab;
import c.b.a.d.g;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.cache.SoundCache;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.ui.MainActivity;
import com.sytalor.im.util.UserPrefs;

/**
 * Registers connectionListener on the shared connection; MessageHandler turns handed-over messages
 * into broadcasts and notifications.
 */
public class IMChatService extends Service {

	private static final int MSG_NEW_MESSAGE = 1;
	private static final int MSG_SYS_MESSAGE = 2;
	private static final int MSG_NOTIFY = 3;
	/**
	 * Set true in onCreate and on each subscribe that finds a connection, false on an explicit
	 * stop, on a failed subscribe and in onDestroy.
	 */
	public static boolean isRunning = false;
	Handler handler;
	volatile long lastActiveTime = System.currentTimeMillis();
	boolean subscribed = false;
	A connectionListener = new ChatMessageListener(this);

	@Override
	public void onCreate() {
		super.onCreate();

		isRunning = true;

		// Created in onCreate, which runs on the main thread, so handleMessage runs there too.
		handler = new MessageHandler();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent goes straight to the base class, so neither subscribe nor the latch
		// countdown happens.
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


		// Counted down on every non-null start, stop requests included, releasing whoever waits on
		// connectedLatch.
		if(ImConnectionManager.getInstance().connectedLatch != null){
			ImConnectionManager.getInstance().connectedLatch.countDown();
		}

		if (App.isDebug)
			Log.i("CHAT_APP","service countDown");

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}


	private void unsubscribe() {
		ImConnectionManager manager = ImConnectionManager.peekInstance();

		if (manager != null) {
			ab conn = manager.getXmppConnection();
			if (conn != null) {
				conn.a(connectionListener);
			}
		}
	}

	private void subscribe(){
		ImConnectionManager manager = ImConnectionManager.getInstance();

		if (manager == null) {
			stopSelf();
			isRunning = false;
			Log.e("chat_service","error state");
			return;
		}

		ab conn = manager.getXmppConnection();

		if (conn != null) {
			isRunning = true;
			if (!conn.d(connectionListener)) {
				c.b.a.c.g filter = new c.b.a.c.g();
				filter.a(new c.b.a.c.e(g.c_2.chat));
				filter.a(new c.b.a.c.e(g.c_2.normal));

				conn.a(connectionListener, filter);
			}
			subscribed = true;
		} else {
			// Without a connection there is nothing to listen on, so the service stops itself.
			stopSelf();
			isRunning = false;
			Log.e("chat_service","conn null");
		}

	}

	private void dispatchMessage(g message) {
		if (message == null) {
			return;
		}
		// Each message gets its own thread, so this method returns at once.
		new NoticeMessageThread(this, message).start();
	}

	final void processChatMessage(g message) {

		new ChatNotifyThread(this, message).start();
	}

	final void processSysMessage(g message) {

		new MessageReceiveThread(this, message).start();
	}

	public void sendCommand(String cmd) {
		SoundCache.getInstance().prefetchSound(cmd);
	}

	public static void showNotification(Context context, int iconId, Bundle bundle) {

		if (UserPrefs.getBoolean("is_message_notify", true)) {
			String title = bundle.getString("title");
			String message = bundle.getString("content");
			// Position defaults to 1 and reaches MainActivity when the notification is tapped.
			int position = bundle.getInt("position", 1);

			// With details turned off, the content is replaced by a fixed generic text while the
			// title is kept.
			if(!UserPrefs.getBoolean("is_message_show_detail", true)){
				message = "您有新消息";
			}

			Intent notificationIntent = new Intent(context, MainActivity.class);
			// NEW_TASK is needed because the context may be this service rather than an activity.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.putExtra("position", position);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras, so a tap always carries the latest position.
			PendingIntent contentIntent = PendingIntent
					.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			boolean vibrate = UserPrefs.getBoolean("is_vibrate_on", true);
			boolean sound = UserPrefs.getBoolean("is_sound_on", true);

			// Lights are always on: both toggles give DEFAULT_ALL, vibrate only gives
			// VIBRATE|LIGHTS, sound only gives SOUND|LIGHTS, and neither gives LIGHTS alone.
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

			android.support.v4.app.ab.d_2 notificationBuilder = new android.support.v4.app.ab.d_2(App.getContext());
			Notification notification = notificationBuilder.a(iconId)
					.e("收到新消息！").a(title)
					.b(message)
					.a(contentIntent)
					.c(defaultOption)
					.c();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除

			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Fixed id 1, so each new notification replaces the previous one instead of stacking.
			nm.notify(1, notification);
		}

	}



	/**
	 * msg.obj is an IMMessage for the two message codes and a Bundle for MSG_NOTIFY; any other
	 * code is ignored.
	 */
	class MessageHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEW_MESSAGE:
				IMMessage iMMessage = (IMMessage) msg.obj;
				Intent intent = new Intent("com.sytalor.im.new_message");
				intent.putExtra("message", iMMessage);
				m.a(App.getContext()).a(intent);
				break;
			case MSG_SYS_MESSAGE:
				iMMessage = (IMMessage) msg.obj;
				intent = new Intent("com.sytalor.im.sys_message");
				intent.putExtra("message", iMMessage);
				m.a(App.getContext()).a(intent);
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



}
