/*
 * Reads display, screen-size and device-identity information from the application context, keeping
 * the screen size class, device id and horizontal dpi in static fields after the first lookup.
 * saveScreenSize must run with a live Activity before the physical width and height getters return
 * real values, since they read back what it stored through BaseUserPrefs and otherwise fall back
 * to 0. The stored height is the larger of the two dimensions, so the values do not depend on
 * orientation, and XLARGE screens use their own preference keys.
 */
package com.sytalor.im.sdk.image3;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Window;

import com.sytalor.im.sdk.base.App;
import com.sytalor.im.sdk.base.ScreenSize;

import java.lang.reflect.Field;

public class DeviceUtil {
    /**
     * Computed once by getScreenSize and kept for the life of the process; later configuration
     * changes are not picked up.
     */
    private static ScreenSize cachedScreenSize = null;
    private static String cachedDeviceId = null;
    /**
     * -1 marks "not read yet"; getXdpi replaces it with the metrics value on first call.
     */
    private static float cachedXdpi = -1;

    public static DisplayMetrics getDisplayMetrics() {
        return App.getApplication().getResources().getDisplayMetrics();
    }

    public static void saveScreenSize(Activity activity) {
        Window window = activity.getWindow();//得到窗口
        int statusHeight = 0;
        try {
            // The status bar height resource id is looked up by reflection; any failure leaves
            // statusHeight at 0, which the fallback below then handles.
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimens = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(dimens).toString());
            statusHeight = activity.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics dm = getDisplayMetrics();//取得窗口属性
        int physicalHeight = dm.heightPixels;
        int physicalWidth = dm.widthPixels;

        Rect rect = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        // A visible frame starting at the very top means no status bar is shown, so on LARGE and
        // XLARGE its height is added back to the metrics height.
        if (rect.top == 0 && getScreenSize() != ScreenSize.NORMAL) {//如果窗口全屏
            physicalHeight += statusHeight;
        } else if (rect.top + rect.bottom < physicalHeight
                || rect.top + rect.bottom > physicalHeight && getScreenSize() == ScreenSize.XLARGE) {
            // Widens the status bar height by the gap below the visible frame; for example
            // statusHeight 50, physicalHeight 1800, rect top 50 and bottom 1700 give 50 + 1700 <
            // 1800, so statusHeight becomes 50 + 1800 - 1700 = 150.
            statusHeight = statusHeight + physicalHeight - rect.bottom;
        }
        // When no positive height was found, XLARGE falls back to 48 pixels; that value, or the
        // unchanged non-positive one on other sizes, is then added to the height.
        if (statusHeight <= 0) {
            if (isXlargeScreen()) {
                statusHeight = 48;
            }
            physicalHeight += statusHeight;
        }

        BaseUserPrefs.setStatusBarHeight(statusHeight);
        // Orders the pair so the height key always receives the larger dimension, whatever the
        // current orientation.
        if (isXlargeScreen()) {
            if (physicalHeight > physicalWidth) {
                BaseUserPrefs.putInt("physicalHeight_xlarge", physicalHeight);
                BaseUserPrefs.putInt("physicalWidth_xlarge", physicalWidth);
            } else {
                BaseUserPrefs.putInt("physicalHeight_xlarge", physicalWidth);
                BaseUserPrefs.putInt("physicalWidth_xlarge", physicalHeight);
            }
        } else {
            if (physicalHeight > physicalWidth) {
                BaseUserPrefs.putInt("physicalHeight", physicalHeight);
                BaseUserPrefs.putInt("physicalWidth", physicalWidth);
            } else {
                BaseUserPrefs.putInt("physicalHeight", physicalWidth);
                BaseUserPrefs.putInt("physicalWidth", physicalHeight);
            }

        }

    }

    public static float getXdpi() {
        if (cachedXdpi == -1)
            cachedXdpi = getDisplayMetrics().xdpi;
        return cachedXdpi;
    }

    public static int getStatusBarHeight() {
        return BaseUserPrefs.getStatusBarHeight();
    }

    /**
     * 通过Configuration获取屏幕尺寸类型
     */
    public static ScreenSize getScreenSize() {
        if (cachedScreenSize != null)
            return cachedScreenSize;

        Context context = App.getApplication();
        // Only the size bits of screenLayout are compared; small, normal and undefined sizes all
        // map to NORMAL.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            cachedScreenSize = ScreenSize.XLARGE;
        } else if
                ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) {
            cachedScreenSize = ScreenSize.LARGE;
        } else
            cachedScreenSize = ScreenSize.NORMAL;

        return cachedScreenSize;
    }

    public static int getDeviceKind() {
        // Fixed at 1, the kind that selects width in getAvailableDimension and height in
        // getPhysicalDimension.
        return 1;
    }

    /**
     * Kind 1 returns the stored width, kind 2 the stored height, and any other kind 0.
     */
    public static int getAvailableDimension(Context context, int kind) {
        if (kind == 1)
            return getPhysicalWidth(context);
        else if (kind == 2)
            return getPhysicalHeight(context);

        return 0;
    }

    /**
     * Note the mapping differs from getAvailableDimension: kind 1 gives stored height and kind 2
     * stored width, each minus the status bar height.
     */
    public static int getPhysicalDimension(Context context, int kind) {
        if (kind == 1)
            return getPhysicalHeight(context) - getStatusBarHeight();
        else if (kind == 2)
            return getPhysicalWidth(context) - getStatusBarHeight();
        return 0;
    }

    /**
     * Reads the value saved by saveScreenSize under the key for the current size class, or 0 if
     * nothing was saved.
     */
    public static int getPhysicalWidth(Context context) {
        return isXlargeScreen() ? BaseUserPrefs.getInt("physicalWidth_xlarge", 0) : BaseUserPrefs.getInt("physicalWidth", 0);
    }

    public static int getPhysicalHeight(Context context) {
        return isXlargeScreen() ? BaseUserPrefs.getInt("physicalHeight_xlarge", 0) : BaseUserPrefs.getInt("physicalHeight", 0);
    }

    /**
     * Unlike the physical getters, this reads live metrics, so it follows the current orientation.
     */
    public static float getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    public static String getDeviceId() {
        if (cachedDeviceId != null)
            return cachedDeviceId;

        Context context = App.getApplication();
        // The telephony id is tried first and ANDROID_ID is used if it is null or empty; if both
        // come back null, nothing is cached and the lookup repeats on the next call.
        cachedDeviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (TextUtils.isEmpty(cachedDeviceId)) {
            cachedDeviceId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }

        return cachedDeviceId;
    }

    public static String getAndroidId() {
        return Settings.System.getString(App.getApplication().getContentResolver(), Settings.System.ANDROID_ID);
    }

    public static String getTelephonyDeviceId() {
        return ((TelephonyManager) (App.getApplication()).getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String getSubscriberId() {
        return ((TelephonyManager) App.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    }

    public static boolean isXlargeScreen() {
        return getScreenSize() == ScreenSize.XLARGE;
    }

    /**
     * True as soon as the normalized model contains any given fragment; a null list or a null
     * normalized model gives false.
     */
    public static boolean isModelMatch(String... models) {
        String model = ImageSizeUtil.normalize(Build.MODEL);
        if (models == null || model == null)
            return false;

        for (String m : models) {
            if (model.contains(m))
                return true;
        }

        return false;
    }
}
