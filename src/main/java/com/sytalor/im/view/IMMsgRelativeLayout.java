/*
 * RelativeLayout that passes every size change to an optional listener. It treats a smaller new
 * height as the keyboard being shown, and any other change as hidden.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class IMMsgRelativeLayout extends RelativeLayout {

	private SizeChangedListener sizeListener = null;
	public IMMsgRelativeLayout(Context context) {
		super(context);
	}

	public IMMsgRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IMMsgRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setSizeListener(SizeChangedListener listener){
		sizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(sizeListener != null){
			// A width-only change, where h equals oldh, is reported as false.
			sizeListener.onKeyboardChanged(h < oldh);
		}
	}

	public interface SizeChangedListener {
		void onKeyboardChanged(boolean shown);
	}

}
