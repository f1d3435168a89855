/*
 * Bounds the bitmap memory cache by bytes instead of by entry count. sizeOf reports each bitmap's
 * byte size from ImageUtils, so the maxSize passed by BitmapCache is a byte budget.
 */
package com.sytalor.im.sdk.base;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.sytalor.im.sdk.image3.ImageUtils;

class BitmapLruCache extends LruCache<String, Bitmap> {
    final BitmapCache bitmapCache;

    BitmapLruCache(BitmapCache bitmapCache, int maxSize) {
        super(maxSize);
        this.bitmapCache = bitmapCache;
    }

    // size of one cache entry in bytes
    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap bmp) {
        return ImageUtils.bitmapByteSize(bmp);
    }

}
