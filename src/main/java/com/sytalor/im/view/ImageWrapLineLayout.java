/*
 * Arranges children in a grid of five columns, sizing every cell from the first child's measured
 * size. onMeasure takes height from the row count, reusing the top padding as the gap between
 * rows. Width starts from a physicalWidth preference and comes from the last layout once onLayout
 * has run. onLayout splits the free width into six equal gaps around and between the columns.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sytalor.im.util.UserPrefs;

/**
 * 按每行5列排列子控件的布局
 */
public class ImageWrapLineLayout extends LinearLayout {
	private static final int COLUMNS = 5;
	private int layoutWidth;
	public ImageWrapLineLayout(Context context) {
		this(context, null);
	}

	public ImageWrapLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 0 when the preference is missing; the suggested minimum width then decides.
		layoutWidth = UserPrefs.getInt("physicalWidth", 0);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int count = this.getChildCount();
		if(count > 0){
			// Only the last child is checked: a hidden last child leaves the row count, but hidden
			// children elsewhere still count and are still laid out.
			if(getChildAt(count-1).getVisibility() != View.VISIBLE ){
				count = count - 1;
			}
			int childHeight = getChildAt(0).getMeasuredHeight();
			// Ceiling division: 5 children give 1 row, 6 give 2, 11 give 3. A lone hidden child
			// makes count 0, and -1 / 5 truncates to 0, so one row remains.
			int rows = (count-1) / COLUMNS + 1;

			int top = this.getPaddingTop();
			int bottom = this.getPaddingBottom();
			int rowGap = top;

			// Example: 2 rows of 100 px with 10 px top and bottom padding give 200 + 10 + 10 + 10
			// = 230.
			int totalHeight = rows*childHeight + top + bottom + (rows-1)*rowGap;

			int w = Math.max(layoutWidth,
					this.getSuggestedMinimumWidth());
			int h = Math.max(totalHeight,
					this.getSuggestedMinimumHeight());
			this.setMeasuredDimension(w, h);

		} else {
			this.setMeasuredDimension(Math.max(layoutWidth, this.getSuggestedMinimumWidth()),
					Math.max(this.getPaddingTop() + this.getPaddingBottom(),
							this.getSuggestedMinimumHeight()));
		}

	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		if(count > 0){
			int left = this.getPaddingLeft();
			int right = this.getPaddingRight();
			int rowGap = this.getPaddingTop();

			// Saved so the next onMeasure uses the real width instead of the preference value.
			layoutWidth = r - l;
			View child = getChildAt(0);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();

			// Example: width 1080, no padding, 180 px children: (1080 - 900) / 6 = 30 px per gap.
			int columnGap = (r-l-(left+right)-COLUMNS*childWidth)/(COLUMNS + 1);

			int firstTop = this.getPaddingTop();

			for(int i=0; i<count; i++){
				child = getChildAt(i);
				int col = i%COLUMNS;
				int row = i/COLUMNS;
				// The extra 1 per step puts one more pixel between neighbouring cells; rows step
				// the same way.
				int childLeft = left + columnGap + col*(childWidth+columnGap+1);
				int childTop = firstTop + row*(childHeight+rowGap+1);
				child.layout(childLeft, childTop, childLeft+childWidth, childTop+childHeight);
			}

		}
	}
}
