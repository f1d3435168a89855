/*
 * Confirm button of the class-settings edit dialog. It closes the dialog, then hands the field
 * code and the untrimmed typed text to saveField.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

// 确定修改按钮
class EditDialogClickListener implements View.OnClickListener {
	final ClassSettingActivity activity;
	final Dialog dialog;
	final int field;
	final EditText editText;

	EditDialogClickListener(ClassSettingActivity activity, Dialog dialog, int field, EditText editText) {
		this.activity = activity;
		this.dialog = dialog;
		this.field = field;
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.saveField(field, editText.getText().toString());
	}
}
