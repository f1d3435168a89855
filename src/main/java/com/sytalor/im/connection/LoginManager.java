/*
 * Decides, from the saved login state and network availability, whether to tear down the XMPP
 * connection or start a login. When the network is gone, it disconnects and stops the IM services.
 * When the network is up but there is no connection, the shared status field lets one LoginThread
 * start, and no other starts until that thread resets the field. If the user is not logged in,
 * nothing happens.
 */
package com.sytalor.im.connection;

import android.util.Log;

import org.jivesoftware.smack.XMPPConnection;

import com.sytalor.im.base.App;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.UserPrefs;

/**
 * xmpp登陆管理器
 */
public class LoginManager
{
	private static final int STATUS_LOGINING = 1;
	static final int STATUS_NO_LOGIN = 2;

	private LoginManager()
	{
	}

	static LoginManager instance = new LoginManager();
	
	public LoginManager getInstance()
	{
		return instance;
	}

	/**
	 * Volatile so that later updateConnection calls see the reset that LoginThread writes on its
	 * own thread.
	 */
	volatile int status = STATUS_NO_LOGIN;
	public static void updateConnection()
	{
		if (UserPrefs.isLoggedIn())
		{
			if (!NetworkUtil.isNetworkAvailable())
			{
				if ((ImConnectionManager.getInstance().isConnected()))
				{
					XMPPConnection xmppConnection = ImConnectionManager.getInstance().getXmppConnection();
					if (xmppConnection != null){
						xmppConnection.disconnect();					}
				}
				ImConnectionManager.stopIMRelatedService(App.getInstance());
				if (App.debugEnabled)
					Log.i("IMCHAT", "XMPPLoginManager: disconnect");
			}
			else if (!ImConnectionManager.getInstance().isConnected())
			{
				
				if (App.debugEnabled)
					Log.i("IMCHAT", "XMPPLoginManager: startLoginXMPPServer");
				// While a login attempt is running, repeated calls only log and start nothing.
				if(instance.status==STATUS_NO_LOGIN)
				{
					if (App.debugEnabled)
						Log.i("IMCHAT", "STATUS_NO_LOGIN");
					instance.status=STATUS_LOGINING;										
										
					ImConnectionManager.startIMRelatedService(App.getInstance());
					new LoginThread().start();
				}
				else 
				{
					if (App.debugEnabled)
						Log.e("IMCHAT", "STATUS_LOGINING");
				}
			}
			else
			{
				if (App.debugEnabled)
					Log.d("IMCHAT", "is Logined");
			}
		}
	}
	
	
}
