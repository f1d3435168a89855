/*
 * Handles pull events. A pull at the top reloads the first page, and any other pull pages from the
 * last item's message id.
 */
package com.sytalor.im.classes;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;
import com.sytalor.im.util.ActivityNavigator;

class RefreshListener implements PullToRefreshBase.OnRefreshListener {
    final ClassStateFragment fragment;

    RefreshListener(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable()) {
            if (fragment.pullRefreshListView.isReadyForPullDown()) {
                //下拉刷新
            	fragment.executeLoadTask(null);
            } else if (fragment.classStateAdapter != null && fragment.classStateAdapter.getCount() > 0) {
                ClassState last = (ClassState) fragment.classStateAdapter.getItem(fragment.classStateAdapter.getCount()-1);
                //分页获取列表
                fragment.executeLoadTask(last.getMsgId());
            }
        } else {
            // Without a network it ends the refresh at once so the pull view does not stay
            // spinning.
            fragment.pullRefreshListView.onRefreshComplete();
            ActivityNavigator.showToast("暂无网络，请联网重试！");
        }

    }
}
