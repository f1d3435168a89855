/*
 * Flips the job switch when a toggle completes. It inverts activity.jobOn, shows the matching on
 * or off image and saves the new value under is_job_on.
 */
package com.sytalor.im.ui;

import com.sytalor.im.R;
import com.sytalor.im.util.UserPrefs;

/**
 * 任务开关切换监听器
 */
class JobSwitchListener implements PersonalSettingNoticeActivity.ToggleCallback {
    final PersonalSettingNoticeActivity activity;

    JobSwitchListener(PersonalSettingNoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        if (activity.jobOn) {
            activity.jobOn = false;
            activity.jobSwitch.setImageResource(R.drawable.switch_off);
        } else {
            activity.jobOn = true;
            activity.jobSwitch.setImageResource(R.drawable.switch_on);
        }
        // Saved after the flip, so the stored value matches the image just shown.
        UserPrefs.putBooleanPref("is_job_on", activity.jobOn);
    }
}
