/*
 * Background loading job. run decodes a bitmap through the subclass's decode and lets the callback
 * transform it on the worker thread. It then hands the result to callback.deliver. The load
 * helpers give decode its sources: the shared BitmapCache with an optional network download, a
 * content Uri, or a file path. A width and height of -1 mean no requested size.
 */
package com.sytalor.im.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image3.FileDownloader;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 图片加载任务类
 */
public abstract class BitmapTask implements Runnable {

    public static final int TYPE_URL  = 1;

    public static final int TYPE_URI  = 2;

    public static final int TYPE_FILE = 3;

    protected Object source;

    protected int type;

    protected boolean skipNetwork;

    /**
     * When width and height are both -1, loadFromCache does the unscaled disk read; any other pair
     * selects the scaled lookup.
     */
    protected int width  = -1;

    protected int height = -1;

    protected Context context;

    protected BitmapCache cache;

    protected BitmapCallback callback;

    public BitmapTask(BitmapCallback handler, boolean skipNetwork, int width, int height) {
        this.callback = handler;
        this.skipNetwork = skipNetwork;
        this.width = width;
        this.height = height;

        context = App.getApplication();
        cache = BitmapCache.getInstance();
    }

    /**
     * 子类实现图片解码
     * @return Bitmap
     */
    public abstract Bitmap decode();

    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        Bitmap bitmap = decode();

        if (callback != null && bitmap != null) {
            Bitmap result = callback.transform(bitmap);
            // If transform returns null, the decoded bitmap is delivered unchanged.
            callback.deliver((result != null) ? result : bitmap);
        }

        // After run, callback and cache are null, so a task serves one run only; loadFromCache
        // needs cache.
        callback = null;
        cache = null;
    }
    public final Bitmap loadFromCache(String key) {
        Bitmap bitmap;

        if (this.width == -1 && this.height == -1) {
            bitmap = this.cache.loadFromDisk(key);
        } else {
            bitmap = this.cache.getScaledBitmap(key, this.width, this.height);
        }

        // 如果内存和磁盘缓存中都没有，则执行网络下载加载图片
        if (bitmap == null && !this.skipNetwork && NetworkUtil.isNetworkAvailable()) {
            bitmap = loadFromNetwork(key);
        }

        // Any bitmap found, whether cached or downloaded, goes through scaleBitmap with the
        // requested width and height.
        if (bitmap != null) {
            bitmap = ImageUtils.scaleBitmap(bitmap, width, height);
        }
        return bitmap;
    }

    public final Bitmap loadFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.decodeUri(uri, width, height, context);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public final Bitmap loadFromFile(String path) {
        return ImageUtils.decodeFileSampled(path, width, height);
    }

    public final Bitmap loadFromNetwork(String key) {
        Bitmap bitmap = null;
        File localImg = BitmapCache.getInstance().getFile(key);
        if (FileDownloader.downloadToFile(key, localImg)) {
            // Unlike loadFromCache, sampling here needs both dimensions set; otherwise the whole
            // file is decoded.
            if (width != -1 && height != -1) {
                bitmap = ImageUtils.decodeFileSampled(localImg.getPath(), width, height);
            } else {
                bitmap = ImageUtils.decodeFileSafely(localImg);
            }
        }

        return bitmap;
    }

}
