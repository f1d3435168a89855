package com.sytalor.im.ui;

import com.sytalor.im.R;

/**
 * UI-thread step after a gag change: a gagged user gets icon_info_mute_off, an ungagged user
 * icon_info_mute_on.
 */
class MuteResultRunnable implements Runnable {
    final MuteTask task;

    MuteResultRunnable(MuteTask muteTask) {
        task = muteTask;
    }

    @Override
    public void run() {
        if (task.owner.user.isGag()) {
            task.owner.muteSwitch.setImageResource(R.drawable.icon_info_mute_off);
        } else {
            task.owner.muteSwitch.setImageResource(R.drawable.icon_info_mute_on);
        }
    }
}
