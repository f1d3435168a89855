/*
 * Defines the users table, which holds one contact record per class and user, and converts User
 * objects to and from its rows. toContentValues writes every column and turns each boolean flag
 * into 1 or 0. fromCursor reads back the columns present in the cursor's projection and treats a
 * flag as true only when it equals 1. The chat window fields, meaning the allowed weekdays and the
 * start and end times, are stored as text exactly as the User getters give them.
 */
package com.sytalor.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.model.User;

public class UserTable {
    public final static String TABLE_NAME = "users";


    /**
     * Together with user_id this forms the primary key, so a user in two classes has two rows.
     */
    public final static String CLASS_ID = "class_id";

    public final static String USER_ID = "user_id";

    public final static String SHOW_NAME = "show_name";

    public final static String ROLE_NAME = "role_name";

    public final static String ROLE_ID = "role_id";



    public final static String NEW_SIGN = "new_sign";

    public final static String PHONE = "phone";

    public final static String SEX = "sex";

    public final static String AVATAR = "avatar";

    /**
     * This and the other is_ flags are integers holding 1 for true and 0 for false.
     */
    public final static String IS_GAG = "is_gag";

    public final static String IS_FAV = "is_fav";

    public final static String IS_NOTIFY = "is_notify";

    public final static String IS_BLOCKED = "is_blocked";


    public final static String USER_NAME = "user_name";

    /**
     * Written from getNamePinyin and read back through setNamePinyin; nothing here computes it.
     */
    public final static String USER_NAME_PIN_YIN = "user_name_pin_yin";

    public final static String TAGS = "tags";

    //是否开启聊天开关
    public final static String IS_CHAT_SWITCH_ON = "is_chat_switch_on";
    //允许聊天的星期
    public final static String ALLOW_TO_CHAT_WEEK = "allow_to_chat_week";
    //开始聊天时间
    public final static String START_CHAT_TIME = "start_chat_time";
    //结束聊天时间
    public final static String END_CHAT_TIME = "end_chat_time";

    /**
     * The table has no _id column. Inserting a second row with the same class_id and user_id
     * breaks the primary key, so callers that refresh a user need an update or a
     * replace-on-conflict insert. is_notify defaults to 1 only for inserts that leave it out.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "create table if not exists " +
                TABLE_NAME + " (" +
                CLASS_ID + " text," +
                USER_ID + " text," +
                SHOW_NAME + " text," +
                ROLE_NAME + " text," +
                ROLE_ID + " integer," +
                NEW_SIGN + " text," +
                PHONE + " text," +
                SEX + " integer," +
                AVATAR + " text," + 
                IS_GAG + " integer," +
                IS_FAV + " integer," +
                IS_NOTIFY + " integer default 1," +
                IS_BLOCKED + " integer," +
                USER_NAME + " text," +
                USER_NAME_PIN_YIN + " text," +
                TAGS + " text," +
                IS_CHAT_SWITCH_ON + " integer," +
                ALLOW_TO_CHAT_WEEK + " text," +
                START_CHAT_TIME + " text," +
                END_CHAT_TIME + " text," +
                //联合主键
                "primary key(" + CLASS_ID + "," + USER_ID+ ")"+
                ")";
        db.execSQL(sql);
    }

    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }

    /**
     * All columns are set, including the key pair, so the values suit an insert or a full replace.
     * Because is_notify is always written, the table's default of 1 never applies to rows built
     * here; a user whose isNotify is false stores 0.
     */
    public static ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put(CLASS_ID, user.getClassId());
        values.put(USER_ID, user.getUserId());
        values.put(SHOW_NAME, user.getShowName());
        values.put(ROLE_NAME, user.getRoleName());
        values.put(ROLE_ID, user.getRoleId());
        values.put(NEW_SIGN, user.getNewSign());
        values.put(PHONE, user.getPhone());
        values.put(SEX, user.getSex());
        values.put(AVATAR, user.getAvatar());
        // Booleans become 1 or 0, and fromCursor reverses this by comparing with 1.
        values.put(IS_GAG, user.isGag() ? 1 : 0);
        values.put(IS_FAV, user.isFav() ? 1 : 0);
        values.put(IS_NOTIFY, user.isNotify() ? 1 : 0);
        values.put(IS_BLOCKED, user.isBlocked() ? 1 : 0);
        values.put(USER_NAME, user.getUserName());
        values.put(USER_NAME_PIN_YIN, user.getNamePinyin());
        values.put(TAGS, user.getTags());

        values.put(IS_CHAT_SWITCH_ON, user.isChatSwitchOn() ? 1 : 0);
        values.put(ALLOW_TO_CHAT_WEEK, user.getAllowToChatWeek());
        values.put(START_CHAT_TIME, user.getStartChatTime());
        values.put(END_CHAT_TIME, user.getEndChatTime());
        return values;
    }

    /**
     * The cursor must sit on a valid row. Columns are found by name, so the projection may include
     * any subset; a missing column gives index -1 and leaves that User field at its default. For
     * example, selecting only user_id and show_name returns a User with just those two set.
     */
    public static User fromCursor(Cursor cursor) {
        User user = new User();
        int CLASS_ID_index = cursor.getColumnIndex(CLASS_ID);
        if (CLASS_ID_index != -1) {
            user.setClassId(cursor.getString(CLASS_ID_index));
        }

        int USER_ID_index = cursor.getColumnIndex(USER_ID);
        if (USER_ID_index != -1) {
            user.setUserId(cursor.getString(USER_ID_index));
        }

        int SHOW_NAME_index = cursor.getColumnIndex(SHOW_NAME);
        if (SHOW_NAME_index != -1) {
            user.setShowName(cursor.getString(SHOW_NAME_index));
        }

        int ROLE_NAME_index = cursor.getColumnIndex(ROLE_NAME);
        if (ROLE_NAME_index != -1) {
            user.setRoleName(cursor.getString(ROLE_NAME_index));
        }

        int ROLE_ID_index = cursor.getColumnIndex(ROLE_ID);
        if (ROLE_ID_index != -1) {
            user.setRoleId(cursor.getInt(ROLE_ID_index));
        }

        int NEW_SIGN_index = cursor.getColumnIndex(NEW_SIGN);
        if (NEW_SIGN_index != -1) {
            user.setNewSign(cursor.getString(NEW_SIGN_index));
        }

        int PHONE_index = cursor.getColumnIndex(PHONE);
        if (PHONE_index != -1) {
            user.setPhone(cursor.getString(PHONE_index));
        }
        int SEX_index = cursor.getColumnIndex(SEX);
        if (SEX_index != -1) {
            user.setSex(cursor.getInt(SEX_index));
        }
        int AVATAR_index = cursor.getColumnIndex(AVATAR);
        if (AVATAR_index != -1) {
            user.setAvatar(cursor.getString(AVATAR_index));
        }
        int IS_FAV_index = cursor.getColumnIndex(IS_FAV);
        if (IS_FAV_index != -1) {
            // Only the stored value 1 reads as true; 0, or any other number such as 2, reads as
            // false.
            user.setFav(cursor.getInt(IS_FAV_index) == 1);
        }
        int IS_GAG_index = cursor.getColumnIndex(IS_GAG);
        if (IS_GAG_index != -1) {
            user.setGag(cursor.getInt(IS_GAG_index) == 1);
        }
        int IS_NOTIFY_index = cursor.getColumnIndex(IS_NOTIFY);
        if (IS_NOTIFY_index != -1) {
            user.setNotify(cursor.getInt(IS_NOTIFY_index) == 1);
        }

        int IS_BLOCKED_index = cursor.getColumnIndex(IS_BLOCKED);
        if (IS_BLOCKED_index != -1) {
            user.setBlocked(cursor.getInt(IS_BLOCKED_index) == 1);
        }
        int IS_CHAT_SWITCH_ON_INDEX = cursor.getColumnIndex(IS_CHAT_SWITCH_ON);
        if (IS_CHAT_SWITCH_ON_INDEX != -1) {
            // The chat switch flag follows the same rule and is true only for 1.
            user.setIsChatSwitchOn(cursor.getInt(IS_CHAT_SWITCH_ON_INDEX) == 1);
        }

        int USER_NAME_index = cursor.getColumnIndex(USER_NAME);
        if (USER_NAME_index != -1) {
            user.setUserName(cursor.getString(USER_NAME_index));
        }
        int USER_NAME_PIN_YIN_INDEX = cursor.getColumnIndex(USER_NAME_PIN_YIN);
        if (USER_NAME_PIN_YIN_INDEX != -1) {
            user.setNamePinyin(cursor.getString(USER_NAME_PIN_YIN_INDEX));
        }
        int TAGS_index = cursor.getColumnIndex(TAGS);
        if (TAGS_index != -1) {
            user.setTags(cursor.getString(TAGS_index));
        }
        // The weekday list and the chat start and end times are text, copied as stored with no
        // parsing.
        int ALLOW_TO_CHAT_WEEK_INDEX = cursor.getColumnIndex(ALLOW_TO_CHAT_WEEK);
        if(ALLOW_TO_CHAT_WEEK_INDEX != -1){
            user.setAllowToChatWeek(cursor.getString(ALLOW_TO_CHAT_WEEK_INDEX));
        }

        int START_CHAT_TIME_INDEX = cursor.getColumnIndex(START_CHAT_TIME);
        if(START_CHAT_TIME_INDEX != -1){
            user.setStartChatTime(cursor.getString(START_CHAT_TIME_INDEX));
        }

        int END_CHAT_TIME_INDEX = cursor.getColumnIndex(END_CHAT_TIME);
        if(END_CHAT_TIME_INDEX != -1){
            user.setEndChatTime(cursor.getString(END_CHAT_TIME_INDEX));
        }

        return user;
    }
}
