/*
 * Button handler that cancels its dialog and then starts the system wireless settings screen from
 * the given activity.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsListener implements DialogInterface.OnClickListener {

    WirelessSettingsListener(final BaseActivity activity) {
        this.activity = activity;
    }

    final BaseActivity activity;

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // Cancelling first also fires the dialog's cancel listener, if one is set.
        dialog.cancel();
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
