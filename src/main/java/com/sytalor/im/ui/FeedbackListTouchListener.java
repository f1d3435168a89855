/*
 * Handles a pull-down header on the feedback list from raw touches. Down records the start Y, move
 * stretches the header's top padding, and up either closes the header or shows it fully. It always
 * returns false, so the list still scrolls and clicks as usual.
 */
package com.sytalor.im.ui;

import android.view.MotionEvent;
import android.view.View;

class FeedbackListTouchListener implements View.OnTouchListener {
	
	final NewFeedbackActivity activity;
	
	FeedbackListTouchListener(NewFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With fewer than two rows there is nothing to pull, so the touch is ignored.
		if (activity.listView.getAdapter().getCount() < 2) {
			return false;
		}
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (activity.listView.getFirstVisiblePosition() == 0) {
					// If the header is pulled out by less than its height plus 20 px, it closes.
					// Selecting row 1 and setting the top padding to −headerHeight moves it above
					// the list.
					if (activity.headerView.getBottom() < (activity.headerHeight
							+ 20)
							&& activity.headerView.getTop() <= 0) {
						activity.listView.setSelection(1);
						activity.headerView.setVisibility(View.GONE);
						activity.headerView.setPadding(
								activity.headerView.getPaddingLeft(),
								-1 * activity.headerHeight,
								activity.headerView.getPaddingRight(),
								activity.headerView.getPaddingBottom());
					} else {
						activity.headerView.setVisibility(View.VISIBLE);
						activity.headerView
								.setPadding(
										activity.headerView.getPaddingLeft(),
										activity.headerShownPadding,
										activity.headerView.getPaddingRight(),
										activity.headerView.getPaddingBottom());
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				activity.touchStartY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
			default:
				break;
		}
		return false;
	}
	
	private void handleMove(MotionEvent event) {
		final int historySize = event.getHistorySize();
		for (int i = 0; i < historySize; i++) {
			if (activity.listView.getFirstVisiblePosition() == 0) {
				int historicalY = (int) event.getHistoricalY(i);
				
				int delta = historicalY - activity.touchStartY;
				
				// With headerHeight 100, a 270 px drag gives (270 − 100) / 1.7 = 100 px of
				// padding, while a 50 px drag gives −29. Only the historical samples are read, not
				// the current Y.
				delta = (int) ((delta - activity.headerHeight) / 1.7);
				activity.headerView.setVisibility(View.VISIBLE);
				activity.headerView.setPadding(activity.headerView.getPaddingLeft(),
						delta, activity.headerView.getPaddingRight(),
						activity.headerView.getPaddingBottom());
			}
		}
	}
	
}
