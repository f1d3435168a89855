/*
 * Draws a ring with a percentage label in its middle. Sizes are dp values times the display
 * density and colors are ARGB values; the constructor sets them and the setters change them. On
 * each pass, onDraw reads them to paint the track ring, the progress arc, an inner disc and the
 * text, in that order. max and progress sit behind synchronized accessors, and setProgress uses
 * postInvalidate, so progress may be set from a worker thread.
 */
package com.sytalor.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private int textColor;
    private int textSize;
    private int diameter;
    private int strokeWidth;
    private int circleColor;
    private int progressColor;
    private int backgroundColor;
    private final Paint paint = new Paint();
    private float density;
    private Resources resources;


    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
        density = context.getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        strokeWidth = (int) (13 * density);
        diameter = (int) (53 * density);
        circleColor = 0x7fffffff;
        backgroundColor = 0xffffffff;
        progressColor = 0xffe16600;
        textColor = 0xffe16600;
        textSize = (int) (14 * density);
    }

    /**
     * The view is always square and ignores the parent's measure spec: diameter plus one stroke
     * width on each side, e.g. at density 2.0, 106 + 2 * 26 = 158 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(diameter + strokeWidth * 2, diameter + strokeWidth * 2);
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * A negative max becomes 0, and a higher progress is lowered to the new max, so progress never
     * exceeds max.
     */
    public synchronized void setMax(int max) {
        if(max < 0) {
            max = 0;
        }

        if(this.progress > max) {
            this.progress = max;
        }

        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Values outside 0..max are ignored rather than clamped, and the old progress stays.
     */
    public synchronized void setProgress(int progress) {
        if(progress < 0) {
            return;
        }

        if(progress > max) {
            return;
        }

        this.progress = progress;
        postInvalidate();
    }

    /**
     * Color setters take a color resource id and size setters take dp; none of them requests a
     * redraw, so a change shows on the next draw.
     */
    public void setCircleColor(int resId) {
        this.circleColor = resources.getColor(resId);
    }

    public void setProgressColor(int resId) {
        this.progressColor = resources.getColor(resId);;
    }

    public void setTextColor(int resId) {
        this.textColor = resources.getColor(resId);;
    }

    public void setTextSize(int textSizeRawDp) {
        this.textSize = (int) (textSizeRawDp * density);
    }

    public void setCircleDiameter(int circleDiameterRawDp) {
        this.diameter = (int) (circleDiameterRawDp * density);
    }

    public void setStrokeWidth(int strokeWidthRawDp) {
        this.strokeWidth = (int) (strokeWidthRawDp * density);
    }

    /**
     * Stores the inner disc color without calling View's version, so the view's own background is
     * left unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int radius = diameter / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(circleColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(centerX, centerY, radius, paint);

        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        paint.setColor(progressColor);
        // The sweep starts at 270 degrees, the top, and runs clockwise; 45 of 100 gives 45 * 360 /
        // 100 = 162 degrees.
        canvas.drawArc(oval, 270, max == 0 ? 0 : progress * 360 / max, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // The stroke straddles the radius, so a disc of radius minus half the stroke fills exactly
        // up to the ring's inner edge.
        canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2, paint);

        paint.setColor(textColor);
        paint.setStrokeWidth(0);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // Equals 100 * progress / max truncated to an int, e.g. 45 of 100 gives "45%".
        String text = (int) (1000.0 * (progress / (10.0 * max))) + "%";
        // x centers the measured text width; y puts the baseline half a text size below center for
        // rough vertical centering.
        canvas.drawText(text, centerX - paint.measureText(text) / 2, centerY + textSize / 2, paint);
        super.onDraw(canvas);
    }

}
