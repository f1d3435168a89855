package com.sytalor.im.sdk.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.sytalor.im.sdk.base.BitmapCache;

/**
 * Uri图片的ImageView显示设置和加载回调
 */
public class UriImageHandler extends BitmapHandler {

    private ImageView view;
    protected Uri uri;

    public UriImageHandler(ImageView view, Uri uri) {
        // uri must not be null; its string form is both the base key and the cache key.
        super(uri.toString());
        this.view = view;
        this.uri = uri;
        if (this.view != null) {
            // The tag is the Uri itself; accept compares it with this handler's uri, so a tag set on
            // this view by another handler only keeps this result from being shown.
            this.view.setTag(uri);
        }
    }

    @Override
    public boolean accept(Bitmap... bitmaps) {
        boolean ret = super.accept(bitmaps);
        if (ret && view != null) {
            Object tag = view.getTag();
            if (bitmaps != null && bitmaps.length > 0 && uri.equals(tag)) {
                view.setImageBitmap(bitmaps[0]);
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapCache.getInstance().putBitmap(tag.toString(), bitmaps[0]);
            }
        } else {
            ret = false;
        }
        view = null;
        return ret;
    }

}
