/*
 * Rounds the corners of a loaded bitmap with a fixed 12 px radius and shows it in the view, but
 * only while the view's tag still equals the key. transform runs on the loading thread; accept
 * runs on the handler's thread and then releases the view.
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

import com.sytalor.im.sdk.base.BitmapCache;

/**
 * 增加圆角效果
 */
public class RoundedRectImageHandler extends BitmapHandler {

    private ImageView view;

    protected String key;

    /**
     * Bitmap回调及转换类
     * @param view 图片外层ImageView
     * @param key  url 或 path作为key
     */
    public RoundedRectImageHandler(ImageView view, String key) {
        super(key);
        this.view = view;
        this.key = key;
        if (this.view != null) {
            this.view.setTag(key);
        }
    }

    @Override
    public boolean accept(Bitmap... bitmaps) {
        boolean ret = super.accept(bitmaps);
        if (ret && view != null) {
            String tag = (String) view.getTag();
            if (bitmaps != null && bitmaps.length > 0 && key.equals(tag)) {
                // Cached under a key of its own, holding the rounded result.
                BitmapCache.getInstance().putBitmap(tag + "#rounded", bitmaps[0]);
                view.setImageBitmap(bitmaps[0]);
            }
        } else {
            ret = false;
        }
        // After this, any further accept returns false.
        view = null;
        return ret;
    }

    @Override
    public Bitmap transform(Bitmap src) {
        return roundCorners(src);
    }

    public static Bitmap roundCorners(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int size = (width > height) ? height : width;
        // The output is a square of the shorter side plus 6, and the whole source is drawn into
        // it: a 90x160 bitmap gives 96x96, squeezed vertically.
        Bitmap output = Bitmap.createBitmap(size + 6, size + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffebebeb;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(0, 0, output.getWidth(), output.getHeight());

        int cornerRadius = 12;

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        paint.setAntiAlias(true);
        // Paints the grey rounded mask that SRC_IN then fills with the source, which leaves the
        // corners transparent.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        paint.setXfermode(null);

        return output;
    }

}
