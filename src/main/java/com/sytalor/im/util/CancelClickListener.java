/*
 * Dismisses the dialog on any button; the single-choice list's cancel button uses it.
 */
package com.sytalor.im.util;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
