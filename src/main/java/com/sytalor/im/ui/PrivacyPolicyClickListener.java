/*
 * Click handler on AdActivity that opens the privacy policy page in a full web view, with an empty
 * first argument and both trailing flags true.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

class PrivacyPolicyClickListener implements View.OnClickListener {
    private final AdActivity activity;

    PrivacyPolicyClickListener(AdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ActivityNavigator.openWebViewFull(activity, "", "隐私策略", "http://help.messenger.example/privacy", null, true, true);
    }
}
