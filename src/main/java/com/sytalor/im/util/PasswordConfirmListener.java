/*
 * Confirm handler of the password dialog: each click shows a non-cancelable progress dialog and
 * starts a new PasswordCheckTask with the field's current text, the caller's listener and the
 * password dialog, which the task closes on success.
 */
package com.sytalor.im.util;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.sytalor.im.ui.BaseActivity;

final class PasswordConfirmListener implements View.OnClickListener {
  final BaseActivity activity;
  final EditText passwordField;
  final View.OnClickListener listener;
  final Dialog dialog;

  PasswordConfirmListener(BaseActivity activity, EditText passwordField, View.OnClickListener listener, Dialog dialog) {
    this.activity = activity;
    this.passwordField = passwordField;
    this.listener = listener;
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(View v) {
    Dialog progressDialog = activity.showProgressDialog(null, null);
    progressDialog.setCancelable(false);
    progressDialog.show();

    new DialogHelper.PasswordCheckTask(
            passwordField.getText().toString(), listener, dialog,
            progressDialog).execute();
  }
}
