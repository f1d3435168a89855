/*
 * Alert button listener that dismisses the dialog whatever button was pressed.
 */
package com.sytalor.im.util;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
