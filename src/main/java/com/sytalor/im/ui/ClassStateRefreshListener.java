package com.sytalor.im.ui;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;

/**
 * 监听列表刷新事件
 * 
 */
class ClassStateRefreshListener implements PullToRefreshBase.OnRefreshListener {
	final ClassStateActivityOld activity;

	ClassStateRefreshListener(ClassStateActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		// At the list top, loading starts with a null id. Otherwise it passes the msg id of the
		// last loaded item.
		if (activity.pullListView.isReadyForPullDown()) {
			activity.startLoad(null);
		} else {
			// With no adapter or no items, nothing is loaded.
			if (activity.stateAdapter != null && activity.stateAdapter.getCount() > 0) {
				ClassState state = (ClassState) activity.stateAdapter.getItem(activity.stateAdapter.getCount() - 1);
				activity.startLoad(state.getMsgId());
			}
		}
	}
}
