package com.sytalor.im.ui;

import android.widget.AbsListView;

class ChatScrollListener implements AbsListView.OnScrollListener {
    final ChatPageActivity activity;
    ChatScrollListener(ChatPageActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // At the top, the flag is set before loading, so further idle events do not start a second
        // load. Disabling transcript mode stops older messages inserted above from pulling the list
        // down.
        if(scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && !activity.loadingMore) {
            activity.loadingMore = true;
            activity.chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            activity.loadMoreMessages();
        } 
        
        // Once the user is back on the last row, new messages follow the bottom again.
        if(scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == activity.messageAdapter.getCount() - 1) {
            activity.chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        
    }
}
