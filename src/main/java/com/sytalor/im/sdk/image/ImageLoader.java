/*
 * Shows network images in ImageViews through a shared instance. On a memory-cache hit, display
 * shows the image at once. Otherwise it queues a LoadTask per view in pendingTasks and, unless
 * paused, submits all queued tasks to a fixed pool. Each LoadTask reads the disk cache, falls back
 * to a download, and calls the handler's deliver, which moves the result to the handler's thread
 * for accept. pause and the resume methods hold tasks back and flush them later.
 */
package com.sytalor.im.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.sytalor.im.sdk.base.BitmapCache;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.image3.FileDownloader;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;

/**
 * 加载网络图片
 */
public class ImageLoader {

    private static ImageLoader instance = new ImageLoader();

    private BitmapCache cache;

    private ThreadPoolExecutor executor;

    private int poolSize;

    /**
     * Keyed by the view's hashCode as a string, so a view has at most one queued task; access is
     * guarded by synchronizing on the map.
     */
    private HashMap<String, LoadTask> pendingTasks;

    private boolean autoExecute = true;

    public ImageLoader() {
        if (cache == null) {
            cache = BitmapCache.getInstance();
        }

        if (executor == null) {
            poolSize = Runtime.getRuntime().availableProcessors();
            // Pool size is the CPU count capped at 4: 8 cores give 4 threads, 2 cores give 2.
            if (poolSize >= 4) { // 最多使用4个CPU
                poolSize = 4;
            }
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
        }

        if (pendingTasks == null) {
            pendingTasks = new HashMap<>();
        }
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Only sets the flag; tasks queued while paused wait for the next display call or for
     * resumeAndSubmit.
     */
    public void resume() {
        autoExecute = true;
    }

    /**
     * While paused, display still queues tasks but does not submit them.
     */
    public void pause() {
        autoExecute = false;
    }

    public void resumeAndSubmit() {
        autoExecute = true;
        submitPending();
    }

    public void display(ImageView view, String url, int reqWidth, int reqHeight) {
        BitmapHandler handler = new ImageViewHandler(view, url);
        display(view, url, handler, false, reqWidth, reqHeight, 0);
    }

    public void display(ImageView view, String url, int reqWidth, int reqHeight, int defImg) {
        BitmapHandler handler = new ImageViewHandler(view, url);
        display(view, url, handler, false, reqWidth, reqHeight, defImg);
    }

    public void display(ImageView view, String url, BitmapHandler handler, boolean skip, int reqWidth,
            int reqHeight, int defImg) {
        // A null or empty url returns before any placeholder or tag is set, so the view stays as
        // it was.
        if (url == null || url.equals("")) {
            return;
        }

        // 先从内存中取，如果有则直接显示
        Bitmap bitmap = BitmapCache.getInstance().getMemoryBitmap(url);

        if (bitmap != null) {
            // A memory hit is set directly on the caller's thread, with no handler involved.
            view.setImageBitmap(bitmap);
        } else {
            if (defImg != 0) {
                view.setImageResource(defImg);
            }

            synchronized (pendingTasks) {
                view.setTag(url);
                // A second display on the same view before submission replaces the earlier task,
                // so only the latest url is loaded.
                pendingTasks.put(Integer.toString(view.hashCode()), new LoadTask(url, view, handler, skip, reqWidth,
                        reqHeight));
            }

            if (autoExecute) {
                submitPending();
            }
        }
    }

    private void submitPending() {
        synchronized (pendingTasks) {
            for (LoadTask task : pendingTasks.values()) {
                if (task != null) {
                    try {
                        executor.execute(task);
                    } catch (RejectedExecutionException e) {
                        // The rejected task is not resubmitted; only the remaining tasks in this
                        // loop go to the new pool.
                        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
                    }
                }
            }
            // Every queued task has been handed to an executor or dropped, so the queue starts
            // empty.
            pendingTasks.clear();
        }
    }

    public void resetExecutor() {
        if (executor != null) {
            // shutdownNow interrupts running loads and discards queued ones; a fresh pool of the
            // same size then takes its place.
            executor.shutdownNow();
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(poolSize);
        }
    }

    public class LoadTask implements Runnable {

        public String url;

        public ImageView view;

        private boolean skipNetwork;

        private Context context;

        private BitmapCache cache;

        public BitmapCallback callback;

        public int reqWidth = -1;

        public int reqHeight = -1;

        public LoadTask(String url, ImageView view, BitmapCallback handler, boolean skipNetwork, int reqWidth, int reqHeight) {
            this.url = url;
            this.view = view;
            this.callback = handler;
            this.skipNetwork = skipNetwork;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;

            this.context = App.getApplication().getApplicationContext();

            this.cache = BitmapCache.getInstance();
        }

        @Override
        public void run() {
            // 首先更改线程优先级为后台模式
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Bitmap bmp = null;

            // The scaled lookup is used only when both sizes are set; otherwise the unscaled disk
            // copy is read.
            if (reqWidth != -1 && reqHeight != -1) {
                bmp = cache.getScaledBitmap(url, reqWidth, reqHeight);
            } else {
                bmp = cache.loadFromDisk(url);
            }

            // 缓存中没有则从网络下载
            if ((bmp == null) && !this.skipNetwork && NetworkUtil.isNetworkAvailable()) {
                bmp = downloadFromNetwork(url);
            }

            // Unlike BitmapTask, this path never calls callback.transform, so handlers receive the
            // bitmap as it was decoded.
            if (callback != null && bmp != null) {
                callback.deliver(bmp);
            }

            // Dropping callback and cache makes the task good for one run only.
            callback = null;
            cache = null;
        }

        public Bitmap downloadFromNetwork(String key) {
            Bitmap bitmap = null;
            File localImg = cache.getFile(key);

            boolean downloadOk = false;

            // 按需以缩略图的形式下载
            final String cdnPara = "&t=1";
            if (NetworkUtil.isMobileConnected()) {
                // On a mobile connection the request adds t=1, but the file is still stored under
                // the original key. For example, a.jpg becomes a.jpg?t=1, and a.jpg?s=2 becomes
                // a.jpg?s=2&t=1.
                downloadOk = FileDownloader.downloadToFile(key + (key.contains("?") ? cdnPara : "?" + cdnPara.substring(1)), localImg);
            } else {
                downloadOk = FileDownloader.downloadToFile(key, localImg);
            }

            if (downloadOk) {
                if (reqWidth != -1 && reqHeight != -1) {
                    bitmap = ImageUtils.decodeFileSampled(localImg.getPath(), reqWidth, reqHeight);
                } else {
                    bitmap = ImageUtils.decodeFileSafely(localImg);
                }
            }

            return bitmap;
        }
    }

}
