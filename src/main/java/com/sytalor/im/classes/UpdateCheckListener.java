/*
 * Receives the result of the forced update check started from PersonalFragment and closes the
 * progress dialog opened for it. Code 0 passes the response to the update agent's own dialog, and
 * codes 1 to 3 each show a separate toast. Any other code shows nothing, and the dialog is
 * dismissed in every case.
 */
package com.sytalor.im.classes;

import android.app.Dialog;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.sytalor.im.util.ActivityNavigator;

class UpdateCheckListener implements UmengUpdateListener {
	final PersonalFragment profile;
	final Dialog dialog;
	
	UpdateCheckListener(PersonalFragment fragment, Dialog dialog) {
		this.profile = fragment;
		this.dialog = dialog;
	}
	
	@Override
	public void onUpdateReturned(int code, UpdateResponse info) {
		switch (code) {
		case 0:
			UmengUpdateAgent.showUpdateDialog(profile.getActivity(), info);
			break;
		case 1:
			ActivityNavigator.showToast("\u5df2\u662f\u6700\u65b0\u7248\u672c");
			break;
		case 2:
			ActivityNavigator.showToast("\u6ca1\u6709wifi\u8fde\u63a5\uff0c \u53ea\u5728wifi\u4e0b\u66f4\u65b0");
			break;
		case 3:
			ActivityNavigator.showToast("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
		}
		
		dialog.dismiss();
	}
}
