/*
 * Handles pull-to-refresh on the status list. A pull down reloads from the start; a pull at the
 * bottom loads more.
 */
package com.sytalor.im.ui;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;

class ParentStateRefreshListener implements PullToRefreshBase.OnRefreshListener {
	
	final ParentStateActivity activity;
	
	ParentStateRefreshListener(ParentStateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRefresh() {
		if (activity.refreshListView.isReadyForPullDown()) {
			// A null starting point asks for the newest statuses.
			activity.loadStates(null);
		} else {
			// 加载更多
			if (activity.adapter != null && activity.adapter.getCount() > 0) {
				// Paging continues from the last loaded item's message id. An empty or missing
				// adapter loads nothing.
				ClassState lastItem = (ClassState) activity.adapter.getItem(activity.adapter.getCount() - 1);
				// 从最后一条动态开始加载
				activity.loadStates(lastItem.getMsgId());
			}
		}
	}
	
}
