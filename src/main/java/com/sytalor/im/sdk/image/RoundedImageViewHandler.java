/*
 * Rounds the corners of a loaded bitmap, with a radius taken from a dimension resource, and shows
 * it in the view. transform runs on the loading thread and accept on the handler's thread. A
 * result is shown only while the view's tag still equals the key.
 */
package com.sytalor.im.sdk.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.sytalor.im.sdk.ResourceIds;
import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.base.BitmapCache;

/**
 * 增加圆角效果
 */
public class RoundedImageViewHandler extends BitmapHandler {

    private ImageView view;

    protected String key;

    private int cornerRadius;

    /**
     * Bitmap回调及转换类
     * @param view 图片外层ImageView
     * @param key  url 或 path作为key
     */
    public RoundedImageViewHandler(ImageView view, String key) {
        super(key);
        this.view = view;
        this.key = key;
        if (this.view != null) {
            this.view.setTag(key);
        }
        cornerRadius = App.getApplication().getResources().getDimensionPixelSize(ResourceIds.DimenIds.imageCornerRadius);
    }

    @Override
    public boolean accept(Bitmap... bitmaps) {
        boolean ret = super.accept(bitmaps);
        if (ret && view != null) {
            String tag = (String) view.getTag();
            if (bitmaps != null && bitmaps.length > 0 && key.equals(tag)) {
                // Stored under tag plus "#rounded", the same key RoundedRectImageHandler writes
                // for the same tag.
                BitmapCache.getInstance().putBitmap(tag + "#rounded", bitmaps[0]);
                view.setImageBitmap(bitmaps[0]);
            }
        } else {
            ret = false;
        }
        view = null;
        return ret;
    }

    @Override
    public Bitmap transform(Bitmap src) {
        return roundCorners(src, cornerRadius);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int cornerRadius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The output is a square of the shorter side plus 6, with no inset: a 300x200 bitmap
        // becomes 206x206, and the whole source is stretched to fill it.
        int size = (width > height) ? height : width;
        Bitmap output = Bitmap.createBitmap(size + 6, size + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffebebeb;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(0, 0, output.getWidth(), output.getHeight());

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The radius is in pixels, as getDimensionPixelSize returned it; a radius of 0 gives
        // square corners.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // SRC_IN draws the source only over the painted rounded rectangle, so the corners stay
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);

        paint.setXfermode(null);

        return output;
    }

}
