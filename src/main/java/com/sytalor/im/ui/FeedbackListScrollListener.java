/*
 * Keeps the list's most recent scroll state so onScroll can check for a fling while the first row
 * is at the top.
 */
package com.sytalor.im.ui;

import android.widget.AbsListView;

class FeedbackListScrollListener implements AbsListView.OnScrollListener {
	
	final NewFeedbackActivity activity;
	
	/**
	 * Set by onScrollStateChanged; the field starts at 0, which equals SCROLL_STATE_IDLE.
	 */
	private int scrollState;
	
	FeedbackListScrollListener(NewFeedbackActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING && firstVisibleItem == 0) {
			
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
	
}
