/*
 * Closes the edit dialog, then passes the untrimmed input text and the setting's position to
 * updateSetting.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class ClassNameDialogConfirmListener implements View.OnClickListener {
	
	final MyselfClassSettingActivity activity;
	
	final Dialog dialog;
	
	final int position;
	
	final EditText input;
	
	ClassNameDialogConfirmListener(MyselfClassSettingActivity activity,
			Dialog dialog, int position, EditText input) {
		this.activity = activity;
		this.dialog = dialog;
		this.position = position;
		this.input = input;
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed before updateSetting starts, so it is already gone when the
		// update runs.
		dialog.dismiss();
		activity.updateSetting(position, input.getText().toString());
	}
	
}
