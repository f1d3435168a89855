/*
 * Click handler for a class tag. It reads the class id from the text view's String tag and opens
 * the pick-users screen with that id and the activity's current selectedClasses and classUsers.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.widget.TextView;

import com.sytalor.im.util.ActivityNavigator;

class TextTagClickListener implements View.OnClickListener {
    private final PublishAllStateActivity activity;
    private final TextView textView;

    TextTagClickListener(PublishAllStateActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        String classId = (String) this.textView.getTag();
        ActivityNavigator.openPublishStatePickUsers(activity, activity.selectedClasses, activity.classUsers, classId);
    }
}
