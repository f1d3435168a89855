/*
 * Relative layout that outlines itself with a rounded rectangle, with 5 dp corners, in a color
 * that setBorderColorResource can change. onLayout resizes the outline rect to the full view, and
 * onDraw strokes it.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.sytalor.im.R;

/**
 * @ClassName: RoundBorderLayout
 * @Description: 外层加线框布局
 */
public class RoundBorderLayout extends RelativeLayout {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.DITHER_FLAG);
	private final RectF rect = new RectF();
	/**
	 * Field initializers run after the superclass constructor, so getResources() is available
	 * here.
	 */
	int cornerRadius = getResources().getDimensionPixelSize(R.dimen.size_5dp);
	int borderColor = getResources().getColor(R.color.color_20a9c6);
	

	public RoundBorderLayout(Context context) {
		this(context, null);
	}
	

	public RoundBorderLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundBorderLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderPaint.setColor(borderColor);
		// A width of 0 draws a hairline, one pixel wide at any scale.
		borderPaint.setStrokeWidth(0);
		borderPaint.setStyle(Paint.Style.STROKE);
		// ViewGroups skip onDraw by default; without this call the border would never show.
		setWillNotDraw(false);
	}
	
	public void setBorderColorResource(int colorResId) {
		borderColor = getResources().getColor(colorResId);
		borderPaint.setColor(borderColor);
		setWillNotDraw(false);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		rect.set(0, 0, getWidth(), getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// onDraw runs before the children are drawn, so children paint over the border where they
		// overlap.
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
	}
}
