package com.sytalor.im.sdk.libwidget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView: pinch zooms, a drag moves the zoomed image, a double tap zooms
 * in or back out, and a single tap is reported to the OnViewTapListener. The image matrix is a
 * base matrix that fits the drawable into the view, followed by the user's zoom and pan.
 */
public class PhotoViewHelper
        extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener
{
    /**
     * Largest zoom, relative to the fitted size.
     */
    static final float MAX_SCALE = 3.0f;
    /**
     * Zoom a double tap goes to.
     */
    static final float DOUBLE_TAP_SCALE = 2.0f;

    private final ImageView imageView;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    /**
     * false fits the image to the view (it may be enlarged); true only ever shrinks it.
     */
    private boolean fitInside = false;

    private OnViewTapListener onViewTapListener;

    public PhotoViewHelper(final ImageView imageView)
    {
        this.imageView = imageView;
        final Context context = imageView.getContext();
        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
    }

    public void setOnViewTapListener(final OnViewTapListener listener)
    {
        onViewTapListener = listener;
    }

    public void setFitInside(final boolean fitInside)
    {
        this.fitInside = fitInside;
        update();
    }

    /**
     * Drops the user's zoom and fits the current drawable to the current size again.
     */
    public void update()
    {
        suppMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    private void updateBaseMatrix()
    {
        baseMatrix.reset();
        final Drawable d = imageView.getDrawable();
        final int viewWidth = getViewWidth();
        final int viewHeight = getViewHeight();
        if (null == d || viewWidth <= 0 || viewHeight <= 0)
        {
            return;
        }
        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0)
        {
            return;
        }

        float scale = Math.min(viewWidth / (float) drawableWidth, viewHeight / (float) drawableHeight);
        if (fitInside)
        {
            scale = Math.min(scale, 1f);
        }
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate(imageView.getPaddingLeft() + (viewWidth - drawableWidth * scale) / 2f,
                imageView.getPaddingTop() + (viewHeight - drawableHeight * scale) / 2f);
    }

    private void applyMatrix()
    {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private int getViewWidth()
    {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getViewHeight()
    {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    /**
     * The user's zoom; 1 is the fitted size.
     */
    private float getScale()
    {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Where the image is drawn now, in view coordinates; null without a drawable.
     */
    private RectF getDisplayRect()
    {
        final Drawable d = imageView.getDrawable();
        if (null == d)
        {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at either edge.
     */
    private void checkBounds()
    {
        final RectF rect = getDisplayRect();
        if (null == rect)
        {
            return;
        }
        final float left = imageView.getPaddingLeft();
        final float top = imageView.getPaddingTop();
        final float right = left + getViewWidth();
        final float bottom = top + getViewHeight();

        float dx = 0;
        float dy = 0;
        if (rect.width() <= right - left)
        {
            dx = left + (right - left - rect.width()) / 2f - rect.left;
        }
        else if (rect.left > left)
        {
            dx = left - rect.left;
        }
        else if (rect.right < right)
        {
            dx = right - rect.right;
        }

        if (rect.height() <= bottom - top)
        {
            dy = top + (bottom - top - rect.height()) / 2f - rect.top;
        }
        else if (rect.top > top)
        {
            dy = top - rect.top;
        }
        else if (rect.bottom < bottom)
        {
            dy = bottom - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    /**
     * Feeds the detectors. While the image is zoomed the parent (a pager, say) may not take the
     * gesture, unless a drag has reached the image's edge.
     */
    public boolean onTouch(final MotionEvent event)
    {
        if (null == imageView.getDrawable())
        {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            requestDisallowIntercept(getScale() > 1f);
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void requestDisallowIntercept(final boolean disallow)
    {
        final ViewParent parent = imageView.getParent();
        if (null != parent)
        {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector)
    {
        final float scale = getScale();
        float factor = detector.getScaleFactor();
        // The zoom stays between the fitted size and MAX_SCALE.
        if (scale * factor < 1f)
        {
            factor = 1f / scale;
        }
        else if (scale * factor > MAX_SCALE)
        {
            factor = MAX_SCALE / scale;
        }
        suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        checkBounds();
        applyMatrix();
        return true;
    }

    @Override
    public boolean onScaleBegin(final ScaleGestureDetector detector)
    {
        requestDisallowIntercept(true);
        return true;
    }

    @Override
    public void onScaleEnd(final ScaleGestureDetector detector)
    {
    }

    @Override
    public boolean onDown(final MotionEvent e)
    {
        return true;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)
    {
        if (scaleGestureDetector.isInProgress())
        {
            return false;
        }
        final RectF before = getDisplayRect();
        final float beforeLeft = null == before ? 0 : before.left;
        suppMatrix.postTranslate(-distanceX, -distanceY);
        checkBounds();
        applyMatrix();

        // A horizontal drag that no longer moves the image is left to the parent.
        final RectF after = getDisplayRect();
        if (null != after && Math.abs(distanceX) > Math.abs(distanceY) && after.left == beforeLeft)
        {
            requestDisallowIntercept(false);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e)
    {
        final float scale = getScale();
        if (scale < DOUBLE_TAP_SCALE)
        {
            final float factor = DOUBLE_TAP_SCALE / scale;
            suppMatrix.postScale(factor, factor, e.getX(), e.getY());
        }
        else
        {
            suppMatrix.reset();
        }
        checkBounds();
        applyMatrix();
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e)
    {
        if (null != onViewTapListener)
        {
            onViewTapListener.onViewTap(imageView, e.getX(), e.getY());
        }
        return true;
    }

    /**
     * Told of every single tap on the view, with the tap's position in the view.
     */
    public static interface OnViewTapListener
    {
        void onViewTap(View view, float x, float y);
    }
}
