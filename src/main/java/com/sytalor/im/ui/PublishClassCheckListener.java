/*
 * Handles the class-publish checkbox. Checking it needs a positive msgCount; with quota left, the
 * image strip is hidden and the text-left count is refreshed. Unchecking shows the strip again and
 * clears textLeft.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.sytalor.im.R;
import com.sytalor.im.util.ActivityNavigator;

class PublishClassCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final PublishClassStateActivity activity;

    PublishClassCheckListener(PublishClassStateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (activity.msgCount <= 0) {
                ActivityNavigator.showToast(R.string.toast_msg_no_left);
                // setChecked(false) fires this listener again with isChecked false, which makes
                // the strip visible again and clears textLeft.
                buttonView.setChecked(false);
            } else {
                activity.imageContainer.setVisibility(View.INVISIBLE);
                activity.updateTextLeft();
            }
        } else {
            activity.imageContainer.setVisibility(View.VISIBLE);
            activity.textLeft.setText("");
        }
    }
}
