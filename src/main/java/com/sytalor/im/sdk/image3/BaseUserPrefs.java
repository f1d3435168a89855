package com.sytalor.im.sdk.image3;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytalor.im.sdk.base.App;

/**
 * Device-level settings kept in the "config" preferences file: screen sizes, memory class and the
 * XMPP server address written by ImConnectionManager.saveServerConfig. User settings live in
 * UserPrefs' own file.
 */
public class BaseUserPrefs {

    public static final String CONFIG_PREF = "config";

    private static final String STATUS_BAR_HEIGHT = "status_bar_height";

    private static SharedPreferences getConfig() {
        return App.getApplication().getSharedPreferences(CONFIG_PREF, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return getConfig().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getConfig().edit().putInt(key, value).commit();
    }

    public static float getFloat(String key, float def) {
        return getConfig().getFloat(key, def);
    }

    public static String getStringValue(String key, String def) {
        return getConfig().getString(key, def);
    }

    public static void removePref(String key) {
        getConfig().edit().remove(key).commit();
    }

    public static int getStatusBarHeight() {
        return getInt(STATUS_BAR_HEIGHT, 0);
    }

    public static void setStatusBarHeight(int height) {
        putInt(STATUS_BAR_HEIGHT, height);
    }
}
