package com.sytalor.im.ui;

import com.sytalor.im.model.CommentItemBean;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;

/**
 * 刷新或加载
 */
class AllcomRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final AllcomActivity activity;

    AllcomRefreshListener(AllcomActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // At the list top, reload with a null cursor. Otherwise continue from the last shown
        // comment's id. An empty adapter loads nothing.
        if (activity.commentRefreshList.isReadyForPullDown()) {
            activity.loadComments(null);
        } else {
            // 找到最后一条评论
            if (activity.commentAdapter != null && activity.commentAdapter.getCount() > 0) {
                CommentItemBean commentItem = (CommentItemBean)activity.commentAdapter
                        .getItem(activity.commentAdapter.getCount() - 1);
                activity.loadComments(commentItem.getCommentId());
            }
        }
    }
}
