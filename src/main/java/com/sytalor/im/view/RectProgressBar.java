/*
 * Overlay that shows progress as a shaded rectangle with a bold percentage in the middle. The
 * shade runs from progress / max of the height down to the bottom, so it shrinks as progress
 * rises. setProgress redraws through postInvalidate, and the measured size follows setMinSize.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class RectProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private float density;
    private int textSize;
    private int textColor;
    private int fillColor;

    private final Paint paint = new Paint();
    private Resources resources;

    public RectProgressBar(Context context) {
        this(context, null);
    }

    public RectProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        density = context.getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        fillColor = 0xb2000000;
        textColor = 0xffe16600;
        // The default text size is 14 dp converted to pixels.
        textSize = (int) (14 * density);
    }
    
    private int minWidth;
    private int minHeight;
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// The measured size is at least the values given to setMinSize, regardless of the specs
    	// passed in.
    	setMeasuredDimension(Math.max(getSuggestedMinimumWidth(), minWidth), Math.max(getSuggestedMinimumHeight(), minHeight));
    }
    
    public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		// A negative max becomes 0 and progress is cut down to it; no redraw is posted.
		if (max < 0) {
			max = 0;
		}
		if (this.progress > max) {
			this.progress = max;
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		// Out-of-range progress is ignored, not clamped, and nothing is redrawn.
		if (progress < 0 || progress > max) {
			return;
		}
		this.progress = progress;
		postInvalidate();
	}
	
	/** 色值格式ARGB */
	public void setFillColorResource(int colorResId) {
		this.fillColor = resources.getColor(colorResId);
	}
	
	/** 色值格式ARGB */
	public void setTextColorResource(int colorResId) {
		this.textColor = resources.getColor(colorResId);
	}
	
	/** 文字大小 */
	public void setTextSize(int sizePx) {
		// The value is multiplied by density, so the argument acts as dp: 14 gives 14 dp.
		this.textSize = (int) (sizePx * density);
	}

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Treats progress as out of max. With a max of 100, a progress of 40 on a 200 px view gives
        // 80, so the shade covers y 80 to 200 and shrinks as progress grows.
        int progressHeight = (int) (progress * height / (double) max);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawRect(0, progressHeight, width, height, paint);
        paint.setColor(textColor);
        paint.setStrokeWidth(0);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // progress / (max * 10.0) * 1000 equals progress * 100 / max, truncated: 40 of 100 gives
        // "40%", and 1 of 3 gives "33%".
        String text = (int)((progress/(max*10.0))*1000) + "%";
        float textWidth = paint.measureText(text);
        // Centers the text horizontally; height / 2 + textSize / 2 puts the baseline half a text
        // size below the middle.
        canvas.drawText(text, width / 2 - textWidth / 2, height / 2 + textSize / 2, paint);
        super.onDraw(canvas);
    }

	public void setMinSize(int width, int height) {
		this.minWidth = width;
		this.minHeight = height;
		requestLayout();
	}

}
