/*
 * Dismisses the guide overlay and stores the recent_guide flag as true, so
 * RecentFragment.showGuideIfNeeded hides the guide from then on.
 */
package com.sytalor.im.classes;

import android.view.View;

import com.sytalor.im.util.UserPrefs;

class GuideClickListener implements View.OnClickListener {

	final RecentFragment fragment;
	
	GuideClickListener(RecentFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View view) {
		fragment.guideStub.setVisibility(View.GONE);
		UserPrefs.putBooleanPref("recent_guide", true);
	}
	
}
