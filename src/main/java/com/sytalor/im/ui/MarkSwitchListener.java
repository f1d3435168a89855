/*
 * Flips the mark switch when a toggle completes. It inverts activity.markOn, shows the matching on
 * or off image and saves the new value under is_mark_on.
 */
package com.sytalor.im.ui;

import com.sytalor.im.R;
import com.sytalor.im.util.UserPrefs;

/**
 * 标记开关切换监听器
 */
class MarkSwitchListener implements PersonalSettingNoticeActivity.ToggleCallback {
    final PersonalSettingNoticeActivity activity;

    MarkSwitchListener(PersonalSettingNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        if (activity.markOn) {
            activity.markOn = false;
            activity.markSwitch.setImageResource(R.drawable.switch_off);
        } else {
            activity.markOn = true;
            activity.markSwitch.setImageResource(R.drawable.switch_on);
        }
        // Saved after the flip, so the stored value matches the image just shown.
        UserPrefs.putBooleanPref("is_mark_on", activity.markOn);
    }
}
