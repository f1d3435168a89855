/*
 * Static helpers that put images into ImageView instances and decode bitmaps under size limits.
 * Each show method handles a null or empty url first, then looks up an in-memory bitmap under a
 * key built from the url, and only on a miss passes the url to StaticImageLoader, either directly
 * or with a rounded, circle or blur handler. Most decode methods use two passes. A bounds-only
 * decode fills outWidth and outHeight, then computeSampleSize or a file-length rule picks
 * inSampleSize, and a second decode builds the bitmap. memoryCacheSize ties the file-length limits
 * to the memory figure reported by App.
 */
package com.sytalor.im.sdk.image3;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image.BlurImageHandler;
import com.sytalor.im.sdk.image.CircleImageHandler;
import com.sytalor.im.sdk.image.RoundedRectImageHandler;
import com.sytalor.im.sdk.image.StaticImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Any string starting with "content" counts as an image, with no extension check. Otherwise
     * the text after the last dot is compared, ignoring case, with six extensions. With no dot,
     * lastIndexOf gives -1, so the whole string is compared: "png" alone returns true and "photo"
     * returns false. The file must not be null.
     */
    public static boolean isImagePath(String file) {
        boolean flag = false;

        if (file.startsWith("content")) {
            return true;
        }

        String extension = file.substring(file.lastIndexOf(".") + 1);

        String[] imageExtensions = new String[]{"jpg", "jpeg", "png", "ico", "bmp", "gif"};

        for (int i = 0; i < imageExtensions.length; i++) {
            if (extension.equalsIgnoreCase(imageExtensions[i])) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * The plain url is the cache key here, while the rounded, circle and blur variants use
     * suffixed keys. On a miss, the placeholder from decodeRawResource is shown before the load
     * starts. An emptyPic of 0 gives a null bitmap and so clears the view. Only the cache-hit path
     * sets CENTER_CROP and makes the view visible.
     */
    public static void showImage(String url, ImageView imageView, int emptyPic) {
        if (null == imageView)
            return;
        if (null == url || "".equals(url)) {
            imageView.setImageBitmap(ImageUtils.decodeRawResource(emptyPic));
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url);
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setVisibility(View.VISIBLE);
                return;
            } else {
                imageView.setImageBitmap(ImageUtils.decodeRawResource(emptyPic));
            }
        }
        StaticImageLoader.load(url,imageView);
    }

    /**
     * Unlike showImage, no placeholder is ever set. An empty url leaves the view unchanged, and on
     * a miss the view keeps its current image when the load is started.
     */
    public static void showCachedImage(String url, ImageView imageView) {
        if (null == imageView)
            return;
        if (null == url || "".equals(url)) {
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url);
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);
                return;
            }
        }
        StaticImageLoader.load(url,imageView);
    }

    /**
     * Urls beginning with "http" go to StaticImageLoader.load and every other string goes to
     * loadFile, both with the same bounds. The key is the plain url, so this method shares cache
     * entries with showImage.
     */
    public static void showImageWithSize(String url, ImageView imageView, int maxWidth, int maxHeight, int emptyPic) {
        if (null == imageView)
            return;

        if (null == url || "".equals(url)) {
            imageView.setImageResource(emptyPic);
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url);
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);
                imageView.setVisibility(View.VISIBLE);
                return;
            } else {
                imageView.setImageResource(emptyPic);
                if (url.startsWith("http"))
                    StaticImageLoader.load(url, imageView, maxWidth, maxHeight);
                else
                    StaticImageLoader.loadFile(url, imageView, maxWidth, maxHeight);
            }
        }
    }

    /**
     * The Uri's toString() is the cache key. The scale type is switched for each state:
     * CENTER_INSIDE for the placeholder, so it is shown whole, and CENTER_CROP for a cached
     * bitmap.
     */
    public static void showUriImage(Uri url, ImageView imageView, int maxWidth, int maxHeight, int emptyPic) {
        if (null == imageView)
            return;

        if (null == url) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(emptyPic);
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url.toString());
            if (memoryBm != null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(memoryBm);
                imageView.setVisibility(View.VISIBLE);
                return;
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(emptyPic);
                StaticImageLoader.loadUri(url, imageView, maxWidth, maxHeight);
            }
        }
    }

    /**
     * Delegates to showRoundedImage with both bounds at -1. The image therefore goes through
     * RoundedRectImageHandler and is looked up under url + "#rounded", not the plain url.
     */
    public static void showImageWithDefault(String url, ImageView imageView, int emptyPic) {
        showRoundedImage(url, imageView, -1, -1, emptyPic);
    }

    /**
     * The lookup key is url + "#rounded", separate from the plain url, so a plain cached copy of
     * the same url is not used here.
     */
    public static void showRoundedImage(String url, ImageView imageView, int maxWidth, int maxHeight, int emptyPic) {
        if (null == imageView)
            return;
        if (null == url || "".equals(url)) {
            imageView.setImageResource(emptyPic);
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url + "#rounded");
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);
                imageView.setVisibility(View.VISIBLE);
                return;
            } else {
                imageView.setImageResource(emptyPic);
                StaticImageLoader.loadResized(url, new RoundedRectImageHandler(imageView, url), maxWidth, maxHeight);
            }
        }
    }

    /**
     * The circle variant looks up url + "circle", with no separator. On a miss, CircleImageHandler
     * receives the view and url for the resized load.
     */
    public static void showCircleImage(String url, ImageView imageView, int maxWidth, int maxHeight, int emptyPic) {
        if (null == imageView)
            return;
        if (null == url || "".equals(url)) {
            imageView.setImageResource(emptyPic);
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url + "circle");
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);
                imageView.setVisibility(View.VISIBLE);
                return;
            } else {
                imageView.setImageResource(emptyPic);
                StaticImageLoader.loadResized(url, new CircleImageHandler(imageView, url), maxWidth, maxHeight);
            }
        }
    }

    /**
     * Only the rounded copy under url + "round" decides whether the cached path is taken. With an
     * empty url, only imageView gets its placeholder and blurView is left untouched. On a miss,
     * both views get placeholders before BlurImageHandler receives both of them for the load.
     */
    public static void showBlurImage(String url, ImageView imageView, ImageView blurView, int maxWidth, int maxHeight, int emptyPic, int resDefaultBlur) {
        if (null == imageView)
            return;

        if (null == url || "".equals(url)) {
            imageView.setImageResource(emptyPic);
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url + "round");
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);

                // The blurred copy has its own key, url + "blur". If only the rounded copy is
                // cached, the default blur stays and no load is started.
                memoryBm = BitmapCache.getInstance().getMemoryBitmap(url + "blur");
                if (memoryBm != null)
                    blurView.setImageBitmap(memoryBm);
                else
                    blurView.setImageResource(resDefaultBlur);

                imageView.setVisibility(View.VISIBLE);
                return;
            } else {
                imageView.setImageResource(emptyPic);
                blurView.setImageResource(resDefaultBlur);
                StaticImageLoader.loadResized(url, new BlurImageHandler(blurView, imageView, url), maxWidth, maxHeight);
            }
        }
    }

    /**
     * The placeholder is a Drawable rather than a resource id. It is applied through
     * TaskExecutor.setDrawable on both an empty url and a cache miss.
     */
    public static void showImageWithDrawable(String url, ImageView imageView, int maxWidth, int maxHeight, Drawable emptyPic) {
        if (null == imageView)
            return;
        if (null == url || "".equals(url)) {
            TaskExecutor.setDrawable(imageView, emptyPic);
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url);
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);
                imageView.setVisibility(View.VISIBLE);
                return;
            } else {
                TaskExecutor.setDrawable(imageView, emptyPic);
                StaticImageLoader.load(url, imageView, maxWidth, maxHeight);
            }
        }
    }

    /**
     * The placeholder goes to the background, not the image, and is set before any url check. It
     * therefore sits behind whatever image is set on the view. A cache hit sets the image on top
     * of it.
     */
    public static void showBackgroundImage(String url, ImageView imageView, int maxWidth, int maxHeight, int emptyPic) {
        if (null == imageView)
            return;
        imageView.setBackgroundResource(emptyPic);
        if (null == url || "".equals(url)) {
            return;
        } else {
            Bitmap memoryBm = BitmapCache.getInstance().getMemoryBitmap(url);
            if (memoryBm != null) {
                imageView.setImageBitmap(memoryBm);
                return;
            } else {
                StaticImageLoader.load(url, imageView, maxWidth, maxHeight);
            }
        }
    }

    /**
     * Takes the smaller of the two source/destination ratios and truncates it. For example,
     * 1000x600 into 300x300 gives min(3.33, 2.0), which becomes 2. A ratio below 1 truncates to 0.
     */
    public static int computeScale(int srcWidth, int srcHeight, int destWidth, int destHeight) {
        float exactScale = Math.min((float) srcWidth / (float) destWidth, (float) srcHeight / (float) destHeight);
        return (int) exactScale;
    }

    /**
     * Returns the inSampleSize for a bounds-only decode result, defaulting to 1 when the image
     * already fits.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        int h = options.outHeight;
        int w = options.outWidth;
        int initialSize = 1;

        // A bound of -1 on one side means only the other side limits the size. For example, width
        // 3000 with maxWidth 1000 and maxHeight -1 gives 3.
        if (maxHeight == -1) {
            if (w >= maxWidth) {
                initialSize = w / maxWidth;
            }
        } else if (maxWidth == -1) {
            if (h >= maxHeight) {
                initialSize = h / maxHeight;
            }
        } else {
            // With both bounds given, the side with the smaller maximum seeds the divisor, and the
            // loop then raises it until the other side fits too. For example, 4000x3000 with max
            // 800x600: 800 is not below 600, so the seed is 4000/800 = 5, and 3000/5 = 600 does
            // not exceed 600, so the result is 5.
            if (maxWidth < maxHeight) {
                initialSize = h / maxHeight;
                // A source smaller than its bound divides to 0, and the loop below would then
                // divide by zero, so 0 is raised to 1.
                initialSize = initialSize == 0 ? 1 : initialSize;
                while (w / initialSize > maxWidth) {
                    initialSize++;
                }
            } else {
                initialSize = w / maxWidth;
                initialSize = initialSize == 0 ? 1 : initialSize;
                while (h / initialSize > maxHeight) {
                    initialSize++;
                }
            }
        }
        return initialSize;
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    private static void closeQuietly(InputStream is) {
        if (is == null) {
            return;
        }
        try {
            is.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * The Uri is opened twice because the bounds pass consumes the first stream. A
     * FileNotFoundException from openInputStream reaches the caller.
     */
    public static Bitmap decodeUri(Uri uri, int maxWidth, int maxHeight, Context context) throws FileNotFoundException {


        ContentResolver cr = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = cr.openInputStream(uri);
        BitmapFactory.decodeStream(is, null, options);
        closeQuietly(is);

        // A stream that cannot be decoded leaves outWidth or outHeight at -1, so null is returned
        // before the Uri is opened again.
        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return null;
        }

        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        is = cr.openInputStream(uri);
        Bitmap bm = BitmapFactory.decodeStream(is, null, options);
        closeQuietly(is);
        return bm;
    }

    /**
     * Maps App's max-memory value to a byte budget in bands. For example, a value of 64 falls in
     * the <= 96 band and gives 1024 * 600 = 614400.
     */
    public static int memoryCacheSize() {
        int memClass = ((App) App.getApplication()).getMaxMemory();
        return 1024 * (memClass <= 16 ? 150 : (memClass <= 32 ? 300
                : (memClass <= 48 ? 500 : (memClass <= 96 ? 600 : 720))));
    }

    //小图直接解析，大图缩放解析（节约内存、避免OOM）
    public static Bitmap decodeFileLimited(String pathName, int maxSize) {
        // The divisor comes from byte length, not pixel dimensions. For example, a 2,500,000-byte
        // file with maxSize 1,000,000 gets ceil(2.5) = 3. The bounds pass only serves to reject
        // files that cannot be decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(pathName, options);

        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return null;
        }

        long size = new File(pathName).length();
        if (size > maxSize) {
            options.inSampleSize = (int) Math.ceil(size / (float) maxSize);
        } else {
            options.inSampleSize = 1;
        }

        options.inJustDecodeBounds = false;
        // An OutOfMemoryError during the real decode is caught and becomes a null result.
        try {
            bm = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            bm = null;
        }

        return bm;
    }

    /**
     * Two limits combine here. computeSampleSize handles the dimensions, and the loop keeps
     * raising the divisor while file length / inSampleSize exceeds memoryCacheSize(). For example,
     * a 3,000,000-byte file, a first sample of 2 and a limit of 614400 step through 1,500,000,
     * 1,000,000 and 750,000, then stop at 5 with 600,000.
     */
    public static Bitmap decodeFileSampled(String pathName, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(pathName, options);

        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return null;
        }

        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);
        File file = new File(pathName);
        long size = file.length();
        long sampledSize = file.length() / options.inSampleSize;
        int limit = memoryCacheSize();
        while (sampledSize > limit) {
            options.inSampleSize++;
            sampledSize = size / options.inSampleSize;
        }

        // The file's modification time is set to now before decoding, whether or not the decode
        // then succeeds.
        file.setLastModified(System.currentTimeMillis());

        options.inJustDecodeBounds = false;
        try {
            bm = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            bm = null;
        }

        return bm;
    }

    /**
     * Same two-pass sampling applied to a resource id: an undecodable resource returns null before
     * the second decode.
     */
    public static Bitmap decodeResourceSampled(Resources res, int id, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);

        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return null;
        }

        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(res, id, options);
    }

    /**
     * The same array is decoded twice, first for bounds only and then sampled. The buffer must not
     * be null, since its length is read before any check.
     */
    public static Bitmap decodeByteArray(byte[] buffer, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return null;
        }

        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
    }

    /**
     * getByteCount exists only from API 12, so earlier versions compute the same figure as row
     * bytes times height.
     */
    public static int bitmapByteSize(Bitmap bitmap) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bitmap.getByteCount() : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Samples by file length alone and reads no bounds, decoding as RGB_565. An empty file is
     * deleted and null is returned.
     */
    public static Bitmap decodeFileSafely(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 1;
        long size = file.length();
        if (size == 0) {
            file.delete();
            return null;
        }
        long sampledSize = size / options.inSampleSize;
        int limit = memoryCacheSize() * 3;

        // The divisor grows only while the sampled length exceeds three times memoryCacheSize() by
        // more than 50000. For example, with a limit of 1,843,200, a 4,000,000-byte file goes from
        // 4,000,000 to 2,000,000 (still 156,800 over) to 1,333,333, and stops at 3.
        while (sampledSize - limit > 50000) {
            options.inSampleSize++;
            sampledSize = size / options.inSampleSize;
        }

        file.setLastModified(System.currentTimeMillis());

        Bitmap bm = null;

        try {
            bm = BitmapFactory.decodeFile(file.getPath(), options);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError, BitmapCache.getInstance().release() is called and the decode is
            // retried once with inSampleSize two higher. A second failure gives null.
            e.printStackTrace();
            BitmapCache.getInstance().release();
            try {
                options.inSampleSize += 2;
                bm = BitmapFactory.decodeFile(file.getPath(), options);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                bm = null;
            }
        }

        return bm;
    }

    /**
     * An id of 0 returns null without opening anything, so showImage with an emptyPic of 0 sets a
     * null bitmap. Decoding is a single RGB_565 pass with purgeable, shareable options and no
     * sampling.
     */
    public static Bitmap decodeRawResource(int rid) {
        if (rid == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        InputStream is = App.getApplication().getResources().openRawResource(rid);
        Bitmap bm = BitmapFactory.decodeStream(is, null, options);
        closeQuietly(is);
        return bm;
    }

    /**
     * Combines the two-pass sampling of decodeResourceSampled with the no-dither, purgeable
     * options of decodeRawResource, reading through openRawResource. Unlike decodeRawResource, an
     * id of 0 is not handled specially.
     */
    public static Bitmap decodeRawResourceSampled(int rid, int maxWidth, int maxHeight) {
        InputStream is = App.getApplication().getResources().openRawResource(rid);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
        closeQuietly(is);

        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return null;
        }

        options.inSampleSize = computeSampleSize(options, maxWidth, maxHeight);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        options.inJustDecodeBounds = false;

        // the bounds pass consumed the stream, so open it again
        is = App.getApplication().getResources().openRawResource(rid);
        Bitmap bm = BitmapFactory.decodeStream(is, null, options);
        closeQuietly(is);
        return bm;
    }

    /**
     * Draws the drawable at its intrinsic size onto a new bitmap, then scales that bitmap to width
     * x height with filtering. The returned drawable already has bounds of the target size.
     */
    public static Drawable scaleDrawable(final Drawable drawable, int width, int height) {

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // Anything not opaque gets ARGB_8888 so transparency survives. Opaque drawables use the
        // smaller RGB_565.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        Drawable d = new BitmapDrawable(bitmap);

        d.setBounds(0, 0, width, height);
        return d;
    }

    /**
     * Queries the MediaStore DATA column for the Uri and reads the first row. It returns null when
     * there is no cursor or no row, and the cursor is closed whenever it is non-null.
     */
    public static String getImagePath(Uri uri) {
        String picPath = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = App.getApplication().getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                picPath = cursor.getString(cursor.getColumnIndex(proj[0]));
            }
            cursor.close();
        }
        return picPath;
    }

    /**
     * With both bounds set, the larger ratio is used, so the result covers the box in both
     * dimensions. For example, 400x200 into 100x100 gives max(0.25, 0.5) = 0.5 and a 200x100
     * result. Bounds that are neither positive nor -1 keep the scale at 1.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale;
        if (maxWidth == -1 && maxHeight > 0) {
            scale = (float) maxHeight / bitmap.getHeight();
        } else if (maxHeight == -1 && maxWidth > 0) {
            scale = (float) maxWidth / bitmap.getWidth();
        } else if (maxHeight > 0 && maxWidth > 0) {
            scale = Math.max((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        } else {
            scale = 1f;
        }

        // When scale is 1, the same bitmap is returned. Any exception or OutOfMemoryError while
        // creating the scaled copy is caught, and the unscaled input is returned.
        try {
            if (scale != 1f) {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception | OutOfMemoryError e)   {
        }
        return bitmap;
    }
}
