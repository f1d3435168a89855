/*
 * ViewPager whose touch handlers catch certain exceptions thrown by the base class and report the
 * event as not handled.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class IMViewPager extends ViewPager {
	public IMViewPager(Context context) {
		super(context);
	}

	public IMViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try{
			// IllegalArgumentException is caught only here; onTouchEvent catches just
			// ArrayIndexOutOfBoundsException.
			result = super.onInterceptTouchEvent(ev);
		}catch (IllegalArgumentException e){
		}catch (ArrayIndexOutOfBoundsException e){}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		try{
			result = super.onTouchEvent(ev);
		}catch (ArrayIndexOutOfBoundsException e){}
		return result;
	}
}
