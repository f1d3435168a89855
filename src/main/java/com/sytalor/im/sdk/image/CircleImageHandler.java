/*
 * Turns a loaded bitmap into a circular image with a thin grey ring and shows it in the view.
 * transform crops on the loading thread. accept shows and caches the result on the handler's
 * thread, but only if the view's tag still equals the key.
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
 * 圆形图片效果
 */
public class CircleImageHandler extends BitmapHandler {

    public static final String SUFFIX_CIRCLE = "circle";

    private ImageView view;

    protected String key;

    /**
     * Bitmap回调及转换类
     * @param view 图片外层ImageView
     * @param key  url 或 path作为key
     */
    public CircleImageHandler(ImageView view, String key) {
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
                // Cached under tag plus SUFFIX_CIRCLE, so the circular copy does not replace the
                // plain image's entry.
                BitmapCache.getInstance().putBitmap(tag + SUFFIX_CIRCLE, bitmaps[0]);
                view.setImageBitmap(bitmaps[0]);
            }
        } else {
            ret = false;
        }
        // With the view dropped, any later accept returns false.
        view = null;
        return ret;
    }

    @Override
    public Bitmap transform(Bitmap src) {
        return circleCrop(src);
    }

    public static Bitmap circleCrop(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int size = (width > height) ? height : width;
        // A 120x80 source gives an 86x86 output. The oval spans (3,3) to (83,83), and the full
        // 120x80 image is squeezed into that 80x80 circle.
        Bitmap output = Bitmap.createBitmap(size + 6, size + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffebebeb;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(3, 3, output.getWidth()-3, output.getHeight()-3); // 防止绘制圆边被裁切

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        paint.setXfermode(null);

        // The ring is drawn after the fill and the image, in the same grey and 3 px wide. It is
        // centred on the oval's edge, so it stays inside the 3 px margin.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawOval(rectF, paint);

        return output;
    }

}
