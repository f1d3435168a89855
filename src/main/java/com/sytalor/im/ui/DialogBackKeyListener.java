/*
 * Dialog key listener that dismisses the dialog when the back key is released and consumes that
 * event. Other keys and the back key press return false for default handling.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 监听返回键关闭对话框
 * 
 */
class DialogBackKeyListener implements DialogInterface.OnKeyListener {
	final ClassSettingActivity activity;

	DialogBackKeyListener(ClassSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// This dismisses rather than cancels, so an attached OnCancelListener is not called.
			dialogInterface.dismiss();
			result = true;
		}
		return result;

	}
}
