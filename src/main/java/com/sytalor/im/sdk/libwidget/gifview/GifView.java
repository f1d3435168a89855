package com.sytalor.im.sdk.libwidget.gifview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Plays an animated GIF. Each frame of the Movie is drawn into a bitmap of the GIF's own size,
 * which is then scaled into the view according to the ScaleType.
 */
public class GifView
        extends View
{
    /**
     * Loop length used for GIFs that report no duration (single-frame files).
     */
    private static final int DEFAULT_DURATION = 1000;

    private Movie movie;
    private Bitmap frameBitmap;
    private Canvas frameCanvas;
    private BitmapDrawable drawable;

    /**
     * Uptime at which the current loop started; 0 until the first frame is drawn.
     */
    private long movieStart = 0;
    /**
     * Position in the loop, in milliseconds, of the frame shown last. A stopped view keeps it.
     */
    private int currentTime = 0;
    private boolean playing = false;

    private ScaleMode scaleMode = ScaleMode.ORIGINAL;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private final Matrix drawMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GifView(final Context context)
    {
        super(context);
    }

    public GifView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Decodes the GIF file content. Data that does not decode leaves the view empty, and
     * getDrawable() then returns null.
     */
    public void setGifData(final byte[] data)
    {
        releaseFrame();
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (null != movie && movie.width() > 0 && movie.height() > 0)
        {
            frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frameBitmap);
            drawable = new BitmapDrawable(getResources(), frameBitmap);
        }
        else
        {
            movie = null;
        }
        movieStart = 0;
        currentTime = 0;
        requestLayout();
        invalidate();
    }

    /**
     * Makes the view play, from the frame it stopped at. It may be called before any data is
     * set; playback then starts with the first frame.
     */
    public void prepare()
    {
        playing = true;
        movieStart = SystemClock.uptimeMillis() - currentTime;
        invalidate();
    }

    /**
     * Holds the frame now shown.
     */
    public void stop()
    {
        playing = false;
    }

    /**
     * Stops and frees the decoded GIF; the view then shows nothing.
     */
    public void release()
    {
        stop();
        movie = null;
        releaseFrame();
        invalidate();
    }

    public void setScaleMode(final ScaleMode mode)
    {
        scaleMode = mode;
        requestLayout();
        invalidate();
    }

    /**
     * Only CENTER_INSIDE is told apart: it never enlarges the GIF. Every other type fits it to
     * the view, keeping its aspect ratio.
     */
    public void setScaleType(final ImageView.ScaleType type)
    {
        scaleType = type;
        invalidate();
    }

    /**
     * The current frame, or null while no GIF is loaded.
     */
    public Drawable getDrawable()
    {
        return drawable;
    }

    private void releaseFrame()
    {
        drawable = null;
        frameCanvas = null;
        if (null != frameBitmap)
        {
            frameBitmap.recycle();
            frameBitmap = null;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        if (scaleMode == ScaleMode.COVER || null == movie)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        final int width = movie.width() + getPaddingLeft() + getPaddingRight();
        final int height = movie.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
        super.onDraw(canvas);
        if (null == movie || null == frameBitmap)
        {
            return;
        }

        if (playing)
        {
            final long now = SystemClock.uptimeMillis();
            if (movieStart == 0)
            {
                movieStart = now;
            }
            int duration = movie.duration();
            if (duration <= 0)
            {
                duration = DEFAULT_DURATION;
            }
            currentTime = (int) ((now - movieStart) % duration);
        }

        movie.setTime(currentTime);
        frameBitmap.eraseColor(Color.TRANSPARENT);
        movie.draw(frameCanvas, 0, 0);

        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int gifWidth = frameBitmap.getWidth();
        final int gifHeight = frameBitmap.getHeight();
        float scale = Math.min(viewWidth / (float) gifWidth, viewHeight / (float) gifHeight);
        if (scaleType == ImageView.ScaleType.CENTER_INSIDE)
        {
            scale = Math.min(scale, 1f);
        }
        drawMatrix.setScale(scale, scale);
        drawMatrix.postTranslate(getPaddingLeft() + (viewWidth - gifWidth * scale) / 2f,
                getPaddingTop() + (viewHeight - gifHeight * scale) / 2f);
        canvas.drawBitmap(frameBitmap, drawMatrix, paint);

        if (playing)
        {
            // Draws the next frame on the next display frame while playing.
            postInvalidateOnAnimation();
        }
    }
}
