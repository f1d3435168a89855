/*
 * Hides the feed guide overlay on tap and sets the preference that stops showGuide from showing it
 * again.
 */
package com.sytalor.im.classes;

import android.view.View;

import com.sytalor.im.util.UserPrefs;

class FeedGuideClickListener implements View.OnClickListener {
	final ClassStateFragment fragment;
	
	FeedGuideClickListener(ClassStateFragment fragment) {
		this.fragment = fragment;
	}
	
	public void onClick(View v) {
		fragment.guideViewStub.setVisibility(View.GONE);
		UserPrefs.putBooleanPref("dynamic_guide", true);
	}
}
