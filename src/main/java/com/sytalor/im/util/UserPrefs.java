/*
 * Reads and writes the signed-in user's login state and profile in the "user_info"
 * SharedPreferences file, and class-state colors in a separate file. saveLogin sets the login
 * flag, id, phone and token together. isLoggedIn, getUserId and getAccessToken read them back, and
 * clearLogin removes all of them except the phone. Every write calls commit, so the data is on
 * disk when the method returns.
 */
package com.sytalor.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytalor.im.base.App;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.BaseUserPrefs;

import java.io.File;

/**
 * Helper methods around a user's shared preferences.
 */
public class UserPrefs extends BaseUserPrefs {


    /**
     * 当前用户信息缓存
     */
    public static final String USER_SCORE = "user_score";
    public static final String USER_COIN = "user_coin";

    /**
     * These three keys, together with USER_COIN and USER_SCORE, are removed by clearLogin.
     */
    public static final String USER_SUN = "user_sun";
    public static final String USER_MOON = "user_moon";
    public static final String USER_STAR = "user_star";
    /**
     * clearLogin does not touch these setting keys, so they survive logout.
     */
    public static final String IS_ONLINE = "is_online";
    public static final String IS_MESSAGE_NOTIFY = "is_message_notify";
    public static final String IS_MESSAGE_SHOW_DETAIL = "is_message_show_detail";
    public static final String IS_SOUND_ON = "is_sound_on";
    public static final String IS_VIBRATE_ON = "is_vibrate_on";
    public static final String IS_NOTICE_ON = "is_notice_on";
    public static final String IS_EMNNOTICE_ON = "is_emnnotice_on";
    public static final String IS_MARK_ON = "is_mark_on";
    public static final String IS_JOB_ON="is_job_on";
    public static final String IS_REMIND_ON="is_remind_on";
    public static final String DYNAMIC_GUIDE = "dynamic_guide";


    public static final String RECENT_GUIDE="recent_guide";
    public static final String CLASS_GUIDE="class_guide";

    /**
     * These key strings differ from AVATAR_URL, USER_NAME, NICK_NAME and USER_PHONE used by the
     * methods below, so a value stored under one name is not seen through the other.
     */
    public static final String AVATAR = "avatar";
    public static final String USERNAME = "username";
    public static final String NICKNAME = "nickname";
    public static final String PHONE = "phone";
    public static final String UPDATE_STUDENT_NAME = "update_student_name";

    public static final String FINDLIST_JSON = "findlist_json";
    public static final String FINDLIST_JSON_MD5 = "findlist_json_md5";

    /**
     * Name of the preferences file that every method here uses, except the class-color ones.
     */
    public static final String USER_INFO_PREF = "user_info";


    /**
     * Kept in its own file, so clearLogin and the user_info helpers never touch class colors;
     * deleteClassColorConfig wipes it.
     */
    public static final String CLASS_STATE_COLOR_CONFIG = "class_state_color_config";

    /** 记录是否需要获取通讯录 */
    public static final String CONTACTS_NEED_SYNC_FORCE = "contacts_need_sync_force";

    /**
     * 最近自己更新的状态key
     */
    public static final String NEWEST_PARENT_STATE_KEY = "newest_parent_state_key%s";

    public static final String MSG_SEPARATOR = "@-MSG-@";

    /**
     * Set to true by saveLogin and removed by clearLogin; isLoggedIn reads false when it is
     * absent.
     */
    public final static String IS_USER_LOGIN = "is_user_login";
    public final static String ACCESS_TOKEN = "access_token";
    public final static String USER_ID = "user_id";
    /**
     * Written by saveLogin and saveUserPhone but not removed by clearLogin, so the phone number
     * survives logout.
     */
    public static final String USER_PHONE = "user_phone";

    public static final String NICK_NAME = "nick_name";
    public static final String USER_NAME = "user_name";

    public static final String AVATAR_URL = "avatar_url";
    public static final String IMAGE_THUMBNAIL_SUFFIX = "imageView2/1/w/100/h/100";
    public final static String USER_PHONE_SHOW = "user_phone_show";

    /////////////////////////////////////////////////////////////////////////////
    //////////////////////////当前用户信息/////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public static void saveLogin(String userId, String phone, String accessToken) {
        // One editor and one commit, so the four values are written together.
        App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).edit()
                .putBoolean(IS_USER_LOGIN, true)
                .putString(USER_ID, userId)
                .putString(USER_PHONE, phone)
                .putString(ACCESS_TOKEN, accessToken).commit();
    }

    public static void saveUserPhone(String userPhone) {
        putStringPref(USER_PHONE, userPhone);
    }

    public static void saveNickName(String nickName) {
        putStringPref(NICK_NAME, nickName);
    }

    /**
     * The same single-commit pattern, applied to the nickname and avatar URL.
     */
    public static void saveNickAndAvatar(String nickName, String avatar) {
        App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).edit()
                .putString(NICK_NAME, nickName)
                .putString(AVATAR_URL, avatar).commit();
    }

    /**
     * After this, isLoggedIn is false and getUserId returns "0"; other keys such as USER_PHONE and
     * the IS_ settings stay.
     */
    public static void clearLogin() {
        App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).edit()
                .remove(IS_USER_LOGIN)
                .remove(USER_ID).remove(ACCESS_TOKEN)
                .remove(NICK_NAME).remove(AVATAR_URL).remove(USER_PHONE_SHOW)
                .remove(USER_COIN).remove(USER_SCORE)
                .remove(USER_SUN).remove(USER_MOON).remove(USER_STAR)
                .commit();
    }

    /**
     * The show name and the user name both come from NICK_NAME. Missing keys become "", so a
     * logged-out user has the id "" here, although getUserId gives "0".
     */
    public static User getUser() {
        User user = new User();
        SharedPreferences sp = App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE);
        user.setUserId(sp.getString(USER_ID, ""));
        user.setShowName(sp.getString(NICK_NAME,""));
        user.setUserName(sp.getString(NICK_NAME, ""));
        user.setAvatar(sp.getString(AVATAR_URL, ""));
        return user;
    }

    public static String getUserPhone() {
        return getStringPref(USER_PHONE);
    }

    public static String getNickName() {
        return getStringPref(NICK_NAME);
    }

    /**
     * Defaults to "0" when no id is stored, e.g. after clearLogin.
     */
    public static String getUserId() {
        return getStringPrefOrDefault(USER_ID, "0");
    }

    /**
     * Returns "" when no token is stored.
     */
    public static String getAccessToken() {
        return getStringPref(ACCESS_TOKEN);
    }

    public static void saveAccessToken(String accessToken) {
        putStringPref(ACCESS_TOKEN, accessToken);
    }

    public static boolean isLoggedIn() {
        return getBooleanPref(IS_USER_LOGIN);
    }

    /**
     * Scopes a key to the user and IM domain; e.g. key "recent_guide", id "42" and domain "d" give
     * "recent_guide_42@d", and a logged-out user gives "recent_guide_0@d".
     */
    public static String getUserKey(String key) {
        return key + "_" + getUserId() + "@" + ImConnectionManager.getDomain();
    }

    /**
     * Same form without the key, e.g. "42@d".
     */
    public static String getUserIdentity() {
        return getUserId() + "@" + ImConnectionManager.getDomain();
    }

    /////////////////////////////////////////////////////////////////////////////
    //////////////////////////当前用户信息/////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////

    public static String getStringPref(String key) {
        // Missing keys read as "".
        return App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getStringPrefOrDefault(String key, String def) {
        return App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).getString(key, def);
    }

    public static int getIntPref(String key, int def) {
        return App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).getInt(key, def);
    }

    /**
     * Each put helper opens its own editor and commits at once, so several calls in a row mean
     * several synchronous disk writes.
     */
    public static void putStringPref(String key, String value) {
        SharedPreferences.Editor edit = App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static void putIntPref(String key, int value) {
        SharedPreferences.Editor edit = App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor edit = App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Falls back to 1 rather than a value the caller gives.
     */
    public static int getIntPrefOrOne(String key) {
        return App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).getInt(key, 1);
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBooleanPref(String key) {
        return App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean getBooleanPref(String key, boolean def) {
        return App.getInstance().getSharedPreferences(USER_INFO_PREF, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static void putClassColor(String key, int value) {
        SharedPreferences.Editor edit = App.getInstance().getSharedPreferences(CLASS_STATE_COLOR_CONFIG, Context.MODE_PRIVATE).edit();
        edit.putInt(key, value);
        edit.commit();
    }

    public static int getClassColor(String key, int defaultColor) {
        return App.getInstance().getSharedPreferences(CLASS_STATE_COLOR_CONFIG, Context.MODE_PRIVATE).getInt(key, defaultColor);
    }

    /** 删除课程状态的颜色配置*/
    public static void deleteClassColorConfig() {
        // Clearing through the editor first also empties the in-memory copy that SharedPreferences
        // keeps, which deleting the file alone would leave in place.
        App.getInstance().getSharedPreferences(CLASS_STATE_COLOR_CONFIG, Context.MODE_PRIVATE).edit().clear().commit();
        // The shared_prefs folder sits beside the files folder in the app's data directory, and
        // the file name is the preference name plus ".xml".
        File file = new File(App.getInstance().getFilesDir().getParent() + "/shared_prefs", CLASS_STATE_COLOR_CONFIG + ".xml");
        if (file.exists()) {
            file.delete();
        }
    }

}
