package com.sytalor.im.sdk.libwidget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that can be zoomed and panned; the gestures are handled by PhotoViewHelper. A new
 * image or a new size shows the image fitted again.
 */
public class PhotoView
        extends ImageView
{
    private PhotoViewHelper helper;

    public PhotoView(final Context context)
    {
        super(context);
        helper = new PhotoViewHelper(this);
    }

    public PhotoView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        helper = new PhotoViewHelper(this);
        helper.update();
    }

    public void setOnViewTapListener(final PhotoViewHelper.OnViewTapListener listener)
    {
        helper.setOnViewTapListener(listener);
    }

    /**
     * Fits the image to the view, enlarging a small one.
     */
    public void scaleToFit()
    {
        helper.setFitInside(false);
    }

    /**
     * Fits the image inside the view without ever enlarging it.
     */
    public void scaleToInside()
    {
        helper.setFitInside(true);
    }

    @Override
    public void setImageDrawable(final Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // null while ImageView's own constructor sets an image from XML.
        if (null != helper)
        {
            helper.update();
        }
    }

    @Override
    public void setImageResource(final int resId)
    {
        super.setImageResource(resId);
        if (null != helper)
        {
            helper.update();
        }
    }

    @Override
    public void setImageURI(final Uri uri)
    {
        super.setImageURI(uri);
        if (null != helper)
        {
            helper.update();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.update();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        return helper.onTouch(event) || super.onTouchEvent(event);
    }
}
