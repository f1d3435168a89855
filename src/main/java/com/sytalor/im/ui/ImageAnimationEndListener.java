/*
 * When the image view's animation finishes, the window switches to fullscreen, which hides the
 * status bar. The start and repeat callbacks do nothing.
 */
package com.sytalor.im.ui;

import android.view.WindowManager;
import android.view.animation.Animation;

class ImageAnimationEndListener implements Animation.AnimationListener {
	
	final IMImageViewActivity activity;
	
	ImageAnimationEndListener(IMImageViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
