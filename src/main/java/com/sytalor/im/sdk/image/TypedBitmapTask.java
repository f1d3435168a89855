/*
 * Chooses the BitmapTask load helper from the type code fixed at construction.
 */
package com.sytalor.im.sdk.image;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 定义同时处理网络和路径图片加载
 */
public class TypedBitmapTask extends BitmapTask {

    public TypedBitmapTask(Object source, int type, BitmapCallback handler, boolean skipNetwork, int width, int height) {
        super(handler, skipNetwork, width, height);
        this.source = source;
        this.type = type;
    }

    @Override
    public Bitmap decode() {
        Bitmap result = null;
        // source must match the type: a String for TYPE_URL and TYPE_FILE, a Uri for TYPE_URI, or
        // the cast throws. An unknown type returns null, and nothing is delivered.
        switch (type) {
        case BitmapTask.TYPE_URL:
            result = loadFromCache((String) source);
            break;
        case BitmapTask.TYPE_URI:
            result = loadFromUri((Uri) source);
            break;
        case BitmapTask.TYPE_FILE:
            result = loadFromFile((String) source);
            break;
        }
        return result;
    }

}
