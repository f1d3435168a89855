/*
 * Passes a view click to a DialogInterface listener with which = 0, for the class creation
 * dialog's right button; the listener must be non-null.
 */
package com.sytalor.im.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class PositiveClickListener implements View.OnClickListener {
  final DialogInterface.OnClickListener listener;
  final Dialog dialog;

  PositiveClickListener(DialogInterface.OnClickListener listener, Dialog dialog) {
    this.listener = listener;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    listener.onClick(dialog, 0);
  }
}
