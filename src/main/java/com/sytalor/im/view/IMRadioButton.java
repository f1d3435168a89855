package com.sytalor.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.sytalor.im.R;

/**
 * 带图片的 RadioButton
 */
public class IMRadioButton extends RadioButton {
	Drawable buttonDrawable;

	public IMRadioButton(Context context) {
		this(context, null);
	}

	public IMRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IMRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The TypedArray is recycled once it has been read.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IMRadioButton, defStyle, 0);
		buttonDrawable = a.getDrawable(R.styleable.IMRadioButton_buttonDrawable);
		// The base draws no button of its own; onDraw draws buttonDrawable centred.
		setButtonDrawable(null);
		a.recycle();

	}

	/**
	 * Checked and pressed changes redraw the view, so onDraw picks the matching image.
	 */
	@Override protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	/**
	 * Draws the button drawable centred in the view, on top of the RadioButton's text and background.
	 */
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(buttonDrawable != null){
			final Drawable buttonDrawable = this.buttonDrawable;
			// The state is copied first so checked and pressed states pick the matching image.
			buttonDrawable.setState(getDrawableState());

			final int drawableWidth = buttonDrawable.getIntrinsicWidth();
			final int drawableHeight = buttonDrawable.getIntrinsicHeight();

			// Centring example: a 100×60 view with a 40×40 drawable gives left 30 and top 10.
			final int top = (getHeight() - drawableHeight) / 2;
			final int left = (getWidth() - drawableWidth) / 2;

			buttonDrawable.setBounds(left, top, left + drawableWidth,
					top + drawableHeight);
			buttonDrawable.draw(canvas);

		}
	}

	
}
