/*
 * Handler that writes the String in msg.obj into one profile view, chosen by msg.what: 1 sets the
 * nickname, 2 the phone and 4 the username. Any other code is ignored.
 */
package com.sytalor.im.ui;

import android.os.Handler;
import android.os.Message;

class PersonalInfoHandler extends Handler {
    private final PersonalInfoActivity activity;

    PersonalInfoHandler(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The cast runs before the switch, so a non-String obj throws a ClassCastException even
        // for a code that would be ignored.
        String value = (String) msg.obj;
        switch (msg.what) {
            case 1:
                activity.nicknameView.setText(value);
                break;
            case 2:
                activity.phoneView.setText(value);
                break;
            case 4:
                activity.usernameView.setText(value);
                break;
            default:
                break;
        }
    }
}
