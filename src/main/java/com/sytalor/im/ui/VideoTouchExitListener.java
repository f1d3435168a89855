/*
 * Each touch event the view delivers, whether down, move or up, calls onBackPressed on the v4
 * video screen.
 */
package com.sytalor.im.ui;

import android.view.MotionEvent;
import android.view.View;

class VideoTouchExitListener implements View.OnTouchListener {
    private final IMVideoShow_v4Activity activity;

    VideoTouchExitListener(IMVideoShow_v4Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.onBackPressed();
        // Returning false leaves the event unconsumed, so the view's other touch handling still
        // sees it.
        return false;
    }
}
