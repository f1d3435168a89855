/*
 * Click handler that opens the personal-info editor for the "phone" field, passing 11 as the last
 * argument to openUpdatePersonalInfo.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

class PhoneEditClickListener implements View.OnClickListener {
    private final PersonalInfoActivity activity;

    PhoneEditClickListener(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openUpdatePersonalInfo(activity, "phone", 11);
    }
}
