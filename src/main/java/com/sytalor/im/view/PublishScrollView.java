/*
 * Scroll view with a capped height: every measure passes an AT_MOST spec of 300 raw pixels, not
 * dp, for the height, whatever the parent allows, while the width is measured normally.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PublishScrollView extends ScrollView {

	public PublishScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PublishScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PublishScrollView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((300),
				MeasureSpec.AT_MOST));
	}

}
