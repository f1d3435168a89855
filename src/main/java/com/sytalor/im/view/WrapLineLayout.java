/*
 * Row-wrapping layout for children of equal size: children fill a line from left to right and move
 * to a new line when the next one won't fit. onMeasure counts lines against lineWidth. That width
 * starts as the stored "physicalWidth" preference and is replaced by the real width at each
 * layout.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sytalor.im.R;
import com.sytalor.im.util.UserPrefs;

/**
 * @ClassName: WrapLineLayout
 * @Description: 自动换行，适用于item宽度一样的情形
 */
public class WrapLineLayout extends ViewGroup {

	private int lineWidth;
	private int horizontalSpacing;
	private int verticalSpacing;

	public WrapLineLayout(Context context) {
		this(context, null);
	}

	public WrapLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With the default of 0, onMeasure puts every child on its own line.
		lineWidth = UserPrefs.getInt("physicalWidth", 0);
		horizontalSpacing = context.getResources().getDimensionPixelSize(R.dimen.size_3dp);
		verticalSpacing = context.getResources().getDimensionPixelSize(R.dimen.size_10dp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int cLineWidth = 0; // 一行里宽度
		int height = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			cLineWidth += (childWidth + horizontalSpacing);
			if (height == 0) {
				height = childHeight + verticalSpacing;
			}
			// 不适合本行且本行已有项目，换行
			if (cLineWidth > lineWidth - horizontalSpacing && cLineWidth > childWidth + horizontalSpacing) {
				cLineWidth = 0; // 开启新行
				// Stepping i back places the same child again at the start of the new line.
				i--;
				height += (childHeight + verticalSpacing);
			}
		}
		/* 设置本ViewGroup的大小 */
		setMeasuredDimension(lineWidth, height);

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 当前行的累计的宽度
		int cLineWidth = 0;
		// 当前子元素的左侧坐标
		int cLeft = 0;
		// 当前行号，从1开始
		int cLine = 1;
		// 获取所有子元素个数
		int cCount = getChildCount();
		lineWidth = r - l;
		for (int i = 0; i < cCount; i++) {
			// 获取子元素并测量大小
			View childView = getChildAt(i);
			int cWidth = childView.getMeasuredWidth();
			int cHeight = childView.getMeasuredHeight();
			cLineWidth += (horizontalSpacing + cWidth);
			// 不适合本行且本行已有项目，换行
			if (cLineWidth > lineWidth - horizontalSpacing && cLineWidth > cWidth + horizontalSpacing) {
				cLine++;
				i--;
				cLineWidth = 0; // 开启新行
			} else {
				int top = (cLine - 1) * (verticalSpacing + cHeight);
				childView.layout(cLeft, top, cWidth + cLeft, cHeight + top);
			}
			cLeft = cLineWidth;
		}
	}

}
