/*
 * Records the tapped background position as the activity's selection, refreshes the list so it
 * shows the choice, then leaves the screen through onBackPressed.
 */
package com.sytalor.im.ui;

import android.view.View;

class ClassBackgroundItemClickListener implements View.OnClickListener {
	
	final ModifyClassBackgroundActivity.BackgroundAdapter adapter;
	
	final int position;
	
	ClassBackgroundItemClickListener(ModifyClassBackgroundActivity.BackgroundAdapter adapter,
			int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		adapter.activity.selectedIndex = position;
		adapter.notifyDataSetChanged();
		adapter.activity.onBackPressed();
	}
	
}
