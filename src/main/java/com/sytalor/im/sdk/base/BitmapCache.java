/*
 * Caches decoded bitmaps in a memory LRU bounded by size and as files in CacheManager's image
 * cache directory, with each key mapped to a file name by CacheKeyUtils.cacheKey. The singleton
 * sizes its memory cache from the device memory class. It reads that class once from
 * ActivityManager, keeps it in BaseUserPrefs and also records it in App. Reads try memory first,
 * then decode the disk file. A file that fails to decode is deleted, and a successful read
 * refreshes the file's last-modified time, which CacheManager.clearImagesOlderThan uses to expire
 * old files.
 */
package com.sytalor.im.sdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image2.ImageType;
import com.sytalor.im.sdk.image3.BaseUserPrefs;
import com.sytalor.im.sdk.image3.FileUtil;
import com.sytalor.im.sdk.image3.ImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCache {
    private LruCache<String, Bitmap> memCache;
    private static BitmapCache instance;

    private BitmapCache() {
        App app = ((App) App.getApplication());
        // A value of -1 means no memory class has been saved yet, so the system value is queried
        // once and then persisted.
        int memoryClass = BaseUserPrefs.getInt(App.MAX_MEMORY_KEY, -1);
        if (memoryClass == -1) {
            memoryClass = ((ActivityManager)app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            BaseUserPrefs.putInt(App.MAX_MEMORY_KEY, memoryClass);
        }
        app.setMaxMemory(memoryClass);
        int cacheSize = 1;
        // The memory class is in megabytes, and the budget steps with it. For example, 48 gives
        // 48/8 = 6 MB and 96 gives 96/6 = 16 MB, while 16 or less gives 1 MB and 17 to 32 gives 3
        // MB.
        if (memoryClass <= 16) {
            cacheSize = 1;
        } else if (memoryClass <= 32) {
            cacheSize = 3;
        } else if (memoryClass <= 64) {
            cacheSize = memoryClass / 8;
        } else {
            cacheSize = memoryClass / 6;
        }
        // Converted to bytes because BitmapLruCache measures each entry by its byte size.
        memCache = new BitmapLruCache(this, cacheSize * 1024 * 1024);
    }

    /**
     * Synchronized so that only one instance is created; the image cache directory is created
     * right after construction.
     */
    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
            instance.ensureCacheDir();
        }

        return instance;
    }

    private void ensureCacheDir() {
        String dir = this.getCacheDir();
        File file = new File(dir);
        file.mkdirs();
    }

    private String getCacheDir() {
        return CacheManager.getImageCacheDir();
    }

    public boolean containsKey(String key) {
        // Returns false for a null key and also after release has cleared the cache.
        return (key != null && memCache != null && memCache.get(key) != null);
    }

    /**
     * Drops both the memory cache and the singleton, so the next getInstance builds a fresh one;
     * disk files are left as they are.
     */
    public void release() {
        if (memCache != null) {
            memCache.evictAll();
            memCache = null;
            instance = null;
        }
    }

    public synchronized Uri getUri(final String key) {
        String fileName = this.toFileName(key);
        // The directory string ends with a slash, so plain concatenation gives a path inside it.
        String filePath = this.getCacheDir() + fileName;

        File file = new File(filePath);
        return file.exists() ? Uri.fromFile(file) : null;
    }
    public synchronized String getExistingPath(final String key) {

        String fileName = this.toFileName(key);
        String filePath = this.getCacheDir() + fileName;

        File file = new File(filePath);
        return !file.exists() ? null : filePath;
    }

    public Bitmap getBitmap(String key, boolean memCacheOnly) {
        Bitmap bitmap = memCache.get(key);
        // On a memory miss, the disk copy is decoded and then put into memory. putBitmap ignores
        // null, so a missing file returns null and nothing is cached.
        if (bitmap == null && !memCacheOnly) {
            bitmap = loadFromDisk(key);
            putBitmap(key, bitmap);

        }
        return bitmap;
    }

    public Bitmap getMemoryBitmap(String key) {
        return memCache != null ? memCache.get(key) : null;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // An existing entry is kept rather than replaced, and exceptions from put are swallowed.
        if (memCache != null && memCache.get(key) == null && bitmap != null) {
            try {
                memCache.put(key, bitmap);
            } catch(Exception e) {}
        }
    }

    public void removeFromMemory(String key) {
        if (memCache != null) {
            Bitmap bmp = memCache.get(key);
            if (bmp != null) {
                memCache.remove(key);
            }
        }
    }

    // --------------------------------- extended methods for image cache manager
    // ------------------------

    public Bitmap getScaledBitmap(String key, int maxWidth, int maxHeight) {
        // try mem cache first
        Bitmap bitmap = this.getMemoryBitmap(key);
        // A memory hit is returned as stored, without scaling to maxWidth and maxHeight. A disk
        // hit is decoded with sampling and, unlike in getBitmap, is not put into memory.
        if (bitmap == null) {
            File file = this.getFile(key);
            if (file.exists()) {
                bitmap = ImageUtils.decodeFileSampled(file.getPath(), maxWidth, maxHeight);
                if (bitmap == null) {
                    // Remove invalid file from disk cache
                    file.delete();
                } else {
                    // Touching the file marks it as recently used, so age-based cleanup keeps it.
                    file.setLastModified(System.currentTimeMillis());
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes the key's file at full size without putting it in memory; getBitmap does that step.
     */
    public Bitmap loadFromDisk(String key) {
        File file = this.getFile(key);
        if (file.exists()) {
            Bitmap bitmap = ImageUtils.decodeFileSafely(file);
            if (bitmap != null) {
                file.setLastModified(System.currentTimeMillis());
            } else {
                // Remove invalid file from disk cache
                file.delete();
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Sampled counterpart of loadFromDisk, with the same delete on failure and touch on success.
     */
    public Bitmap loadScaledFromDisk(String key, int maxWidth, int maxHeight) {
        File file = this.getFile(key);
        if (file.exists()) {
            Bitmap bitmap = ImageUtils.decodeFileSampled(file.getPath(), maxWidth, maxHeight);
            if (bitmap != null) {
                file.setLastModified(System.currentTimeMillis());
            } else {
                // Remove invalid file from disk cache
                file.delete();
            }
            return bitmap;
        }
        return null;
    }

    // 将bitmap存到sd卡上.
    public void saveBitmap(String key, Bitmap bm) {
        if (bm == null) {
            return;
        }
        CompressFormat format = CompressFormat.JPEG;
        // The format follows the key text: a key containing ".png" is saved losslessly as PNG, and
        // any other key as JPEG at quality 80, a setting that PNG ignores.
        if (key.contains(".png")) {
            format = CompressFormat.PNG;
        }

        String fileName = getCacheDir() + toFileName(key);

        BufferedOutputStream bos = null;
        try {
            // Overwrites any existing file; on an I/O error the partial file is deleted, and the
            // caller gets no failure signal.
            bos = new BufferedOutputStream(new FileOutputStream(fileName));
            bm.compress(format, 80, bos);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            new File(fileName).delete();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, so it writes to any given file, with the format chosen by imageType instead of by
     * key. Unlike saveBitmap, an I/O error leaves the file in place.
     */
    public static void saveBitmapToFile(File file, Bitmap bm, ImageType imageType) {
        if (bm == null) {
            return;
        }
        CompressFormat format = CompressFormat.JPEG;
        if (imageType == ImageType.PNG) {
            format = CompressFormat.PNG;
        }

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bm.compress(format, 80, bos);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the bytes unchanged to the same file that saveBitmap targets for this key, so
     * loadFromDisk can later decode them.
     */
    public void saveBytes(String key, byte[] bytes) {

        String fileName = getCacheDir() + toFileName(key);

        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(fileName));
            bos.write(bytes);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            new File(fileName).delete();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleteCache(String key) {
        File file = new File(getCacheDir() + toFileName(key));
        file.delete();
    }

    /**
     * A disk file counts only if it is non-empty; a zero-length file is treated as not cached.
     */
    public boolean isCached(String key) {
        boolean isCached = false;
        if (key != null) {
            if (containsKey(key)) {
                isCached = true;
            } else {
                File cacheFile = this.getFile(key);
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    isCached = true;
                }
            }
        }
        return isCached;
    }

    /**
     * Every disk path for a key goes through this mapping, so getFile, getFilePath, getUri and the
     * save methods all agree on the file.
     */
    private String toFileName(String key) {
        return CacheKeyUtils.cacheKey(key);
    }

    public File getFile(String key) {
        return new File(getCacheDir() + toFileName(key));
    }
    public String getFilePath(String key) {
        return getCacheDir() + toFileName(key);
    }
    /**
     * Reads the whole disk file and does not look in the memory cache.
     */
    public byte[] readBytes(final String key) {
        return FileUtil.readFileBytes(getFile(key));
    }
}
