/*
 * Hides the album panel's ViewStub once an animation using this listener finishes; start and
 * repeat events are ignored.
 */
package com.sytalor.im.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * 相册动画监听器
 */
class AlbumAnimationListener implements Animation.AnimationListener {
    /**
     * Activity whose albumViewStub is hidden when the animation ends.
     */
    final PicturePickActivity activity;

    AlbumAnimationListener(PicturePickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting GONE only after the animation ends lets the hide animation play out before the
        // panel leaves the layout.
        this.activity.albumViewStub.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
