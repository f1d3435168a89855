package com.sytalor.im.ui;

import android.view.View;
import android.widget.ImageView;

import com.sytalor.im.R;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Click handler on a member's mute switch.
 */
class MuteClickListener implements View.OnClickListener {
    final ClassGroupInfoActivity activity;
    final User user;
    final ImageView muteSwitch;

    MuteClickListener(ClassGroupInfoActivity groupActivity, User member, ImageView muteSwitch) {
        activity = groupActivity;
        user = member;
        this.muteSwitch = muteSwitch;
    }

    @Override
    public void onClick(View v) {
        // Taps count only in mute-edit mode; otherwise the switch ignores them.
        if (activity.showMuteStatus) {
            // need a network
            if (!NetworkUtil.isNetworkAvailable()) {
                ActivityNavigator.showToast(R.string.net_toast);
            } else {
                // MuteTask reads user and muteSwitch from this listener, toggling the member's gag
                // on the server and then updating the icon.
                new MuteTask(this).start();
            }
        }
    }
}
