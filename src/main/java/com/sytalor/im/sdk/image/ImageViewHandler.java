/*
 * Shows a loaded bitmap in an ImageView with CENTER_CROP and stores it in the memory cache under
 * the plain key, which is the key ImageLoader.display checks first. A result is shown only while
 * the view's tag still equals the key set in the constructor.
 */
package com.sytalor.im.sdk.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sytalor.im.sdk.base.BitmapCache;

/**
 * ImageView显示设置和加载回调
 */
public class ImageViewHandler extends BitmapHandler {

    private ImageView view;

    protected String key;

    /**
     * Bitmap回调及转换类
     * @param view 图片外层ImageView
     * @param key  url 或 path作为key
     */
    public ImageViewHandler(ImageView view, String key) {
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
            Object tag = view.getTag();
            if (bitmaps != null && bitmaps.length > 0 && key.equals(tag)) {
                view.setImageBitmap(bitmaps[0]);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapCache.getInstance().putBitmap(key, bitmaps[0]);
            }
        } else {
            ret = false;
        }
        // The view reference is released after the first accept, so later calls return false.
        view = null;
        return ret;
    }

}
