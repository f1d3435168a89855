/*
 * Wraps a DialogInterface listener as a view click passing which = 1, for the class creation
 * dialog's first button; with a null listener clicks do nothing.
 */
package com.sytalor.im.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class NeutralClickListener implements View.OnClickListener {
  final DialogInterface.OnClickListener listener;
  final Dialog dialog;

  NeutralClickListener(DialogInterface.OnClickListener listener, Dialog dialog) {
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    if (listener != null) {
      listener.onClick(dialog, 1);
    }
  }
}
