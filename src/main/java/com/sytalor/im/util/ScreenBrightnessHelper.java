/*
 * Sets the current activity window's brightness from preferences. restoreBrightness checks the
 * system_bright flag and either applies the saved level or hands control back to the system
 * setting. The level and the flag both live in UserPrefs.
 */
package com.sytalor.im.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class ScreenBrightnessHelper {

    /**
     * 应用保存的亮度，若使用系统亮度则恢复系统默认亮度
     */
    public static void restoreBrightness(Context context) {
        if (!isSystemBrightness(context)) {
            setWindowBrightness(context, getSavedBrightness(context));
        } else {
            // BRIGHTNESS_OVERRIDE_NONE lets the window follow the system brightness.
            setWindowBrightness(context, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        }
    }

    /**
     * 设置当前窗口亮度
     */
    public static void setWindowBrightness(Context context, float brightness) {
        // The context must be an Activity; any other Context fails here with ClassCastException.
        Activity activity = (Activity) context;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        // Setting the attributes back is what makes the window apply the new value.
        activity.getWindow().setAttributes(lp);
    }

    public static float getSavedBrightness(Context context) {
        // 默认0.2，最低0.1
        float brightness = UserPrefs.getFloat("bright_level", 0.2f);
        // E.g. a stored 0.05 is raised to 0.1, while larger values pass through unchanged.
        if (brightness < 0.1f) {
            brightness = 0.1f;
        }
        return brightness;
    }

    public static boolean isSystemBrightness(Context context) {
        // Reads false until a value has been stored, so by default the saved level is used.
        return UserPrefs.getBooleanPref("system_bright");
    }

    public static void setSystemBrightness(Context context, boolean isSystemBrightness) {
        UserPrefs.putBooleanPref("system_bright", isSystemBrightness);
    }
}
