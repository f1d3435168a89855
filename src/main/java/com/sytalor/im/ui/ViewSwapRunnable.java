/*
 * Hides the chat page's expression button and shows its send button in its place, packaged as a
 * Runnable to run later.
 */
package com.sytalor.im.ui;

import android.view.View;

class ViewSwapRunnable implements Runnable {
    final ChatPageActivity activity;
    ViewSwapRunnable(ChatPageActivity chatActivity) {
        activity = chatActivity;
    }
    @Override
    public void run() {
        activity.sendExpressionBtn.setVisibility(View.GONE);
        activity.sendMessageBtn.setVisibility(View.VISIBLE);
    }
}
