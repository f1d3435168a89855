/*
 * Click handler for ChatPageActivity's relogin dialog: it calls UserAccount.logoutAll, opens the
 * login screen, dismisses reloginDialog2 and finishes the chat page, in that order.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.util.ActivityNavigator;

class ExitClickListener implements View.OnClickListener{

	final ChatPageActivity activity;
	
	
	ExitClickListener(ChatPageActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		UserAccount.logoutAll();
		ActivityNavigator.openLogin(activity);
		activity.reloginDialog2.dismiss();
		activity.finish();
	}

}
