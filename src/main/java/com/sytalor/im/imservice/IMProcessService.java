/*
 * Keeps the IM login going: creation calls startRepeatIMProcessService(), and every start command
 * calls LoginManager.updateConnection().
 */
package com.sytalor.im.imservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.sytalor.im.base.App;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.connection.LoginManager;

public class IMProcessService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override

	public void onCreate() {
		super.onCreate();
		ImConnectionManager.startRepeatIMProcessService();

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (App.debugEnabled)
			Log.i("CHAT_APP","IMProcessService : startLoginXMPPServer");

		LoginManager.updateConnection();

		// START_STICKY has the system recreate the service after it is killed; the intent is never
		// read, so a null restart intent does no harm.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
