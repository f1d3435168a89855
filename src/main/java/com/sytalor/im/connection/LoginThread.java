/*
 * Runs one background login attempt. If the connection manager has a connectedLatch, it waits on
 * it and then calls UserAccount.reconnect. It always ends by resetting LoginManager's status, so
 * updateConnection can start another attempt.
 */
package com.sytalor.im.connection;

import android.util.Log;

import com.sytalor.im.base.App;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.sdk.base.BaseTask;

final class LoginThread extends BaseTask
{
	@Override
	public void execute() 
	{
		try 
		{
			if (App.debugEnabled)
				Log.i("IMCHAT", "start await"+System.currentTimeMillis());
			if(ImConnectionManager.getInstance().connectedLatch!=null){
			ImConnectionManager.getInstance().connectedLatch.await();}
			if (App.debugEnabled)
				Log.i("IMCHAT", "end await"+System.currentTimeMillis());
		}
		catch (InterruptedException e)
		{
			// After an interrupt, the task goes on to the reconnect step without having finished
			// waiting.
			e.printStackTrace();
		}
		if (App.debugEnabled)
			Log.i("IMCHAT", "log xmpp ");
		if(ImConnectionManager.getInstance().connectedLatch!=null){
		UserAccount.reconnect();}
		// back to "not logged in"
		LoginManager.instance.status=LoginManager.STATUS_NO_LOGIN;
	}
}
