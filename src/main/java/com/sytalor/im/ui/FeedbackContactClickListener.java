/*
 * Opens the feedback library's contact screen from the feedback page and slides it in from the
 * right.
 */
package com.sytalor.im.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.umeng.fb.ContactActivity;
import com.sytalor.im.R;

class FeedbackContactClickListener implements View.OnClickListener {
	
	final NewFeedbackActivity activity;
	
	FeedbackContactClickListener(NewFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, ContactActivity.class);
		activity.startActivity(intent);
		// overridePendingTransition exists only above API level 4 (DONUT). That is why the call
		// sits behind this check and NewApi lint is suppressed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			activity.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
		}
	}
	
}
