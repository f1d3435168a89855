/*
 * Flips the remind switch when a toggle completes. It inverts activity.remindOn, shows the
 * matching on or off image and saves the new value under is_remind_on.
 */
package com.sytalor.im.ui;

import com.sytalor.im.R;
import com.sytalor.im.util.UserPrefs;

/**
 * 提醒开关切换监听器
 */
class RemindSwitchListener implements PersonalSettingNoticeActivity.ToggleCallback {
    final PersonalSettingNoticeActivity activity;

    RemindSwitchListener(PersonalSettingNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        if (activity.remindOn) {
            activity.remindOn = false;
            activity.remindSwitch.setImageResource(R.drawable.switch_off);
        } else {
            activity.remindOn = true;
            activity.remindSwitch.setImageResource(R.drawable.switch_on);
        }
        // Saved after the flip, so the stored value matches the image just shown.
        UserPrefs.putBooleanPref("is_remind_on", activity.remindOn);
    }
}
