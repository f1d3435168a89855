/*
 * Lays out the SDK's cache directories under one base folder and cleans them. The storage root is
 * external storage when it is mounted and the app's private cache directory otherwise, and every
 * directory getter returns a path that ends in a slash. A static initializer creates all the
 * directories on first use of the class. It calls App.getApplication, so the Application must
 * already exist. The clear methods delete direct children only; getDirSize sums file lengths
 * recursively for the full-cache check and the size text.
 */
package com.sytalor.im.sdk.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 缓存管理类
 */
public class CacheManager {
    static {
        // confirm the dirs
        ensureDir(getBaseDir());
        ensureDir(getAudioCacheDir());
        ensureDir(getVideoCacheDir());
        ensureDir(getImageCacheDir());
        ensureDir(getMessageCacheDir());
        ensureDir(getDatabaseDir());
    }

    public static void ensureDir(String dir) {
        File file = new File(dir);
        if(!file.exists()) {
            file.mkdirs();
        }
    }

    public static String getStorageRoot() {
        Context context = App.getApplication();
        // Checked on every call, so the paths can change if storage is mounted or unmounted while
        // the app runs.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return context.getCacheDir().toString();
        }
    }

    public static String getBaseDir() {
        return getStorageRoot() + "/northwind/";
    }

    public static String getImageCacheDir() {
        return getBaseDir() + "image_cache/";
    }

    public static String getAudioCacheDir() {
        return getBaseDir() + "audio_cache/";
    }

    public static String getVideoCacheDir() {
        return getBaseDir() + "video_cache/";
    }

    public static String getMessageCacheDir() {
        return getBaseDir() + "northwind/";
    }

    public static String getDatabaseDir() {
        return getBaseDir() + "databases/";
    }

    /**
     * Creates the directory if needed, then deletes its direct children. Subdirectories that are
     * not empty remain, because File.delete does not remove them.
     */
    public static void clearDir(String dirName) {
        File file = new File(dirName);
        file.mkdirs();

        if (file.exists()) {
            File[] files = new File(dirName).listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    files[i].delete();
                }
            }
        }
    }

    public static void clearOldImages() {
        clearImagesOlderThan(3); // 3 days
    }

    private static void deleteFile(File file) {
        file.delete();
    }

    /**
     * The cutoff is now minus daysBack calendar days. For example, with 3 days, a file touched
     * four days ago is deleted and one touched yesterday is kept.
     */
    public static void clearImagesOlderThan(int daysBack) {
        String dirName = getImageCacheDir();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -daysBack);
        long dateToCheck = cal.getTimeInMillis();
        File[] files = new File(dirName).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.lastModified() < dateToCheck) {
                    deleteFile(file);
                }
            }
        }
    }

    public static void clearImageCache() {
        String dirName = getImageCacheDir();
        File[] files = new File(dirName).listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    public static void clearAudioCache() {
        String dirName = getAudioCacheDir();
        File[] files = new File(dirName).listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    public static void clearVideoCache() {
        String dirName = getVideoCacheDir();
        File[] files = new File(dirName).listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        }
    }

    /**
     * Only the base folder itself is scanned for names ending in .dat; its subfolders are not
     * searched.
     */
    public static void clearDatFiles() {
        String dirName = getBaseDir();
        File[] files = new File(dirName).listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".dat")) {
                    deleteFile(files[i]);
                }
            }
        }
    }

    public static boolean isCacheFull(Context context) {
        String cacheDir = CacheManager.getImageCacheDir();

        long size = CacheManager.getDirSize(new File(cacheDir));

        // The threshold is 200 MB, which is 209,715,200 bytes counted recursively across the image
        // cache.
        if (size < (1024.0 * 1024.0 * 200.0)) {
            return false;
        }
        return true;
    }

    public static String getCacheSizeText(Context context) {
        StringBuilder sb = new StringBuilder(6);

        String cacheDir = CacheManager.getImageCacheDir();

        double size = CacheManager.getDirSize(new File(cacheDir));

        DecimalFormat format = new DecimalFormat();
        format.applyPattern("0.00");

        // Picks the largest unit whose value is still at least 1. For example, 1,572,864 bytes
        // prints as 1.50MB and 512 bytes as 0.50KB.
        if (size < (1024.0 * 1024.0)) {
            sb.append(format.format(size / 1024.0)).append("KB");
        } else if (size < (1024.0 * 1024.0 * 1024.0)) {
            sb.append(format.format(size / (1024.0 * 1024.0))).append("MB");
        } else {
            sb.append(format.format(size / (1024.0 * 1024.0 * 1024.0))).append("GB");

        }
        return sb.toString();
    }

    public static long getDirSize(File cacheDir) {
        long size = 0;
        File[] files = cacheDir.listFiles();

        // listFiles returns null when the path is not a readable directory, and that case counts
        // as zero bytes.
        if (files == null) {
            return size;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size = size + getDirSize(files[i]);
            } else {
                size += files[i].length();
            }
        }
        return size;
    }

}
