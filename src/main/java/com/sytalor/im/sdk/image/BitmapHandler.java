/*
 * Moves results from a worker thread to the thread whose Looper created this handler. deliver
 * posts the bitmaps as a MSG_RESULT message, and handleMessage later passes them to accept on that
 * thread. It must be constructed on a thread that has a Looper, or the Handler constructor throws.
 */
package com.sytalor.im.sdk.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 图片加载回调抽象类
 */
public abstract class BitmapHandler extends Handler implements BitmapCallback {

    public static final int MSG_RESULT = 0x11;

    private String key;

    /**
     * Bitmap回调及转换类
     * @param key url 或 path作为key
     */
    public BitmapHandler(String key) {
        this.key = key;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages with another what or a null obj are ignored, and accept's return value is not
        // used here.
        if (msg.what == MSG_RESULT && msg.obj != null) {
            accept((Bitmap[]) msg.obj);
        }
    }

    @Override
    public void deliver(Bitmap... bitmaps) {
        sendMessage(Message.obtain(this, MSG_RESULT, bitmaps));
    }

    @Override
    public boolean accept(Bitmap... bitmaps) {
        // Subclasses call this first; it is true only for a non-null key and at least one bitmap.
        return (key != null && bitmaps != null && bitmaps.length > 0);
    }

    @Override
    public Bitmap transform(Bitmap src) {
        return src;
    }

}
