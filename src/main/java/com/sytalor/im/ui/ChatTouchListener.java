/*
 * Touch listener for the chat screen: a finger-down event collapses the operLayout panel if it is
 * visible, empties it, and hides the keyboard for msgInput, then consumes the event.
 */
package com.sytalor.im.ui;

import android.view.MotionEvent;
import android.view.View;

import com.sytalor.im.sdk.image3.NetworkUtil;

class ChatTouchListener implements android.view.View.OnTouchListener {
    final ChatPageActivity activity;

    ChatTouchListener(ChatPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (activity.operLayout.getVisibility() == View.VISIBLE) {
                activity.operLayout.setVisibility(View.GONE);
                activity.operLayout.removeAllViewsInLayout();
            }
            NetworkUtil.hideKeyboard(activity.msgInput);
            // Returning true consumes the down event, so the view's own onTouchEvent does not run
            // for it; every other action returns false.
            return true;
        }
        return false;
    }
}
