package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.sdk.image3.Toaster;

/**
 * 弹出菜单点击事件
 * 
 */
class ClassSettingDialogClickListener implements DialogInterface.OnClickListener {
	final ClassSettingActivity activity;

	ClassSettingDialogClickListener(ClassSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int position) {
		// Position 0 toasts the class path, and every other position uses the one-argument toast.
		if (position == 0) {
			String classPath = activity.getClassPath();
			Toaster.showToast(activity, classPath);
		} else {
			Toaster.showToast(activity);
		}
	}
}
