/*
 * Closes the dialog when the back key is released.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MyselfClassSettingBackKeyListener implements android.content.DialogInterface.OnKeyListener {
	
	final MyselfClassSettingActivity activity;
	
	MyselfClassSettingBackKeyListener(MyselfClassSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Only the key-up is consumed, and the listener calls dismiss rather than cancel. So the
		// dialog's own back handling and its cancel listeners do not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			consumed = true;
			dialog.dismiss();
		}
		return consumed;
	}
	
}
