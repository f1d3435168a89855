/*
 * Handles the click on the ad screen by opening the login screen and then finishing the ad
 * activity, so back does not return to the ad.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

class AdActivityClickListener implements View.OnClickListener {
    final AdActivity activity;

    AdActivityClickListener(AdActivity adActivity) {
        activity = adActivity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openLogin(activity);
        activity.finish();
    }
}
