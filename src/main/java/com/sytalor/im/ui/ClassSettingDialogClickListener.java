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
		// Position 0 takes a photo into the class path, and every other position picks one from the album.
		if (position == 0) {
			Toaster.openCamera(activity, activity.getClassPath());
		} else {
			Toaster.openAlbum(activity);
		}
	}
}
