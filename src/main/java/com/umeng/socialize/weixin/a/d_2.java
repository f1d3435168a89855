/*
 * Forwards a platform click to the held a_2 by calling its a method with its H field, the clicked
 * platform and the post listener.
 */
package com.umeng.socialize.weixin.a;

import android.content.Context;

import com.umeng.socialize.bean.m;
import com.umeng.socialize.controller.listener.SocializeListeners;

class d_2 implements SocializeListeners.OnSnsPlatformClickListener {

	final a_2 a;
	
	d_2(a_2 umwxHandler) {
		a = umwxHandler;
	}

	@Override
	public void onClick(Context context, m platform, SocializeListeners.SnsPostListener snsPostListener) {
		a.a(a.H, platform, snsPostListener);
	}

}
