/*
 * Static entry points that turn a url, file path or content Uri into a TypedBitmapTask and run it
 * on a shared pool. ensureInitialized creates the pool, cache and context lazily. submit calls it
 * every time, so the loader works again after shutdown. Results reach the given handler through
 * its deliver. That handler is either a caller's callback or an ImageViewHandler or
 * UriImageHandler made for the target view.
 */
package com.sytalor.im.sdk.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.base.BitmapCache;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 图片加载器
 */
public class StaticImageLoader {

    private static Context appContext;

    private static ThreadPoolExecutor executor;

    private static BitmapCache cache;

    public static synchronized void ensureInitialized() {
        if (appContext == null) {
            appContext = App.getApplication();
        }

        if (cache == null) {
            cache = BitmapCache.getInstance();
        }

        if (executor == null) {
            // Pool size is the full CPU count, with no upper cap.
            int poolSize = Runtime.getRuntime().availableProcessors();
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
        }
    }

    public static void load(String url, ImageView target) {
        BitmapHandler handler = new ImageViewHandler(target, url);
        // Passing -1 for both sizes selects the unscaled disk read in BitmapTask.loadFromCache.
        enqueue(url, TypedBitmapTask.TYPE_URL, handler, false, -1, -1);
    }

    public static void load(String url, ImageView target, int width, int height) {
        BitmapHandler handler = new ImageViewHandler(target, url);
        enqueue(url, TypedBitmapTask.TYPE_URL, handler, false, width, height);
    }

    public static void loadCacheOnly(String key, ImageView target) {
        BitmapHandler handler = new ImageViewHandler(target, key);
        // With skipNetwork set to true, a cache miss delivers nothing instead of downloading.
        enqueue(key, TypedBitmapTask.TYPE_URL, handler, true, -1, -1);
    }

    public static void loadCacheOnly(String key, BitmapCallback handler) {
        enqueue(key, TypedBitmapTask.TYPE_URL, handler, true, -1, -1);
    }

    public static void load(String key, BitmapCallback handler) {
        enqueue(key, TypedBitmapTask.TYPE_URL, handler, false, -1, -1);
    }

    public static void loadResized(String key, BitmapCallback handler, int reqWidth, int reqHeight) {
        enqueue(key, TypedBitmapTask.TYPE_URL, handler, false, reqWidth, reqHeight);
    }

    public static void loadUri(Uri uri, ImageView target, int width, int height) {
        BitmapHandler handler = new UriImageHandler(target, uri);
        enqueue(uri, TypedBitmapTask.TYPE_URI, handler, false, width, height);
    }

    public static void loadFile(String path, ImageView target, int width, int height) {
        BitmapHandler handler = new ImageViewHandler(target, path);
        enqueue(path, TypedBitmapTask.TYPE_FILE, handler, false, width, height);
    }

    /**
     * All entry points pass through here. source must be non-null, and a source whose string form
     * is empty is ignored without any callback.
     */
    private static synchronized void enqueue(Object source, int type, BitmapCallback handler, boolean skipNetwork,
            int width, int height) {
        if (!TextUtils.isEmpty(source.toString())) {
            BitmapTask task = new TypedBitmapTask(source, type, handler, skipNetwork, width, height);
            submit(task);
        }
    }
    private static synchronized void submit(BitmapTask task) {
        ensureInitialized();
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            // Clearing the field lets the next submit build a new pool.
            executor = null;
        }
    }

    public static synchronized void reset() {
        shutdown();
        if (cache != null) {
            // This also releases the BitmapCache from getInstance, the same call ImageLoader and
            // BitmapTask use to get their cache.
            cache.release();
        }
    }

}
