package com.sytalor.im.ui;

import com.sytalor.im.classapi.ChatRoomApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Asks the server to set the member's gag to the opposite of its current value.
 */
class MuteTask extends BaseTask {
    final MuteClickListener owner;

    MuteTask(MuteClickListener muteClickListener) {
        owner = muteClickListener;
    }

    @Override
    public void execute() {
        if (ChatRoomApi.setGag(owner.user.getClassId(), owner.user.getUserId(), !owner.user.isGag())) {
            // The local flag flips and the icon updates only when setGag returns true; on false
            // nothing changes and no message is shown.
            owner.user.setGag(!owner.user.isGag());
            owner.activity.runOnUiThread(new MuteResultRunnable(this));
        }
    }
}
