package com.sytalor.im.ui;

import android.view.View;

/**
 * A Runnable that, when run, shows the chat page's input layout and top divider if the input
 * layout is hidden, then makes the given view the only child of the operation layout and shows
 * that layout; it touches views, so it must run on the UI thread.
 */
class ChatViewUpdater implements Runnable {
    final ChatPageActivity activity;
    final View view;

    ChatViewUpdater(ChatPageActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        if (activity.inputLayout.getVisibility() != View.VISIBLE) {
            activity.inputLayout.setVisibility(View.VISIBLE);
            activity.topDivider.setVisibility(View.VISIBLE);
        }
        activity.operLayout.removeAllViewsInLayout();
        activity.operLayout.addView(view);
        activity.operLayout.setVisibility(View.VISIBLE);
    }
}
