/*
 * Callback contract: transform adjusts a decoded bitmap, deliver passes results on, accept
 * consumes them.
 */
package com.sytalor.im.sdk.image;

import android.graphics.Bitmap;

/**
 * Bitmap回调, 用于处理转换工作
 */
public interface BitmapCallback {

    public boolean accept(Bitmap... bitmaps);

    public Bitmap transform(Bitmap src);

    public void deliver(Bitmap... bitmaps);

}
