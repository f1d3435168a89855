/*
 * Produces two images from one load. transform runs on the loading thread: it writes a downscaled,
 * blurred copy to the memory cache and returns a rounded full-size copy. accept runs on the
 * handler's thread: it shows the rounded copy in view and the cached blur in target. The view's
 * tag is set to the key at construction and checked in accept, so a view that a later load has
 * retagged ignores this result.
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
 * 模糊图片
 */
public class BlurImageHandler extends BitmapHandler {

    public static final String SUFFIX_BLUR = "blur";

    /**
     * Suffix for the rounded copy's cache key, kept apart from the plain image.
     */
    private static final String SUFFIX_ROUND = "round";

    private ImageView target;
    private ImageView view;

    protected String key;

    private int downscale; // 模糊前先将图片缩小的比例
    private int blurRadius; // 模糊半径

    /**
     * Bitmap回调及转换类
     * @param target 需要显示模糊图片的ImageView
     * @param view   须要显示原图的ImageView
     * @param key    url 或 path作为key
     */
    public BlurImageHandler(ImageView target, ImageView view, String key) {
        super(key);
        this.target = target;
        this.view = view;
        this.key = key;
        if (this.view != null) {
            this.view.setTag(key);
        }
        // downscale must be at least 1 and no larger than either side of the source, because
        // transform divides each side by it.
        downscale = App.getApplication().getResources().getDimensionPixelSize(ResourceIds.DimenIds.blurDownscale);
        blurRadius = App.getApplication().getResources().getDimensionPixelSize(ResourceIds.DimenIds.blurRadius);
    }

    @Override
    public boolean accept(Bitmap... bitmaps) {
        // Works only once per handler: view is cleared at the end, so any later call returns
        // false.
        boolean ret = super.accept(bitmaps);
        if (ret && view != null) {
            String tag = (String) view.getTag();
            if (bitmaps != null && bitmaps.length > 0 && key.equals(tag)) {
                // The rounded copy is cached under tag plus SUFFIX_ROUND, apart from the plain
                // image's entry.
                BitmapCache.getInstance().putBitmap(tag + SUFFIX_ROUND, bitmaps[0]);
                view.setImageBitmap(bitmaps[0]);

                Bitmap blurBm = BitmapCache.getInstance().getMemoryBitmap(key + SUFFIX_BLUR);
                target.setImageBitmap(blurBm);
            }
        } else {
            ret = false;
        }
        view = null;
        return ret;
    }

    @Override
    public Bitmap transform(Bitmap src) {

        // 缩小图片
        int width = src.getWidth();
        int height = src.getHeight();
        // Integer division: a 400x300 source with downscale 4 is blurred at 100x75. A side smaller
        // than downscale becomes 0, and createScaledBitmap throws.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, width / downscale, height / downscale, true);

        // 处理模糊
        com.enrique.stackblur.StackBlurManager blur = new com.enrique.stackblur.StackBlurManager(bitmap);
        blur.process(blurRadius);
        Bitmap blurBm = blur.returnBlurredImage();

        // Cached under key plus the suffix so accept can show it on target.
        BitmapCache.getInstance().putBitmap(key + SUFFIX_BLUR, blurBm);

        // The rounded copy is made from the full-size src, not from the blurred one.
        return roundCorners(src);
    }

    public static Bitmap roundCorners(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The output is a square of the shorter side plus 6, and the whole source is drawn into
        // it: a 200x100 bitmap gives 106x106 with the image squeezed horizontally.
        int size = (width > height) ? height : width;
        Bitmap output = Bitmap.createBitmap(size + 6, size + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffebebeb;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(0, 0, output.getWidth(), output.getHeight());

        final int radius = 12;

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps source pixels only where the grey rounded rectangle was painted, so the
        // corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        paint.setXfermode(null);

        return output;
    }

}
