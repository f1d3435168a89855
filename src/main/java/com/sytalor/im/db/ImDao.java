/*
 * Stores and reads the instant-messaging contact data kept in SQLite: classes, their chat rooms,
 * their users, broadcast users and teachers' temporary talk times. Every method is static, and the
 * class keeps no state of its own. Each method that touches SQLiteDatabase directly takes the
 * DatabaseHelper.class lock, gets the database from DatabaseHelper.getDatabase() and returns an
 * empty or default result when that is null, while simple updates and deletes go through
 * SqlHelper. The methods at the end build on these: saveClassList and saveContacts merge synced
 * data with locally kept fields, loadContacts and loadContactsCached call ClassApi.syncContacts
 * before reading stored contacts back, and getBroadUser falls back to ClassApi.fetchBroadUser.
 */
package com.sytalor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.database.BroadUserTable;
import com.sytalor.im.database.ChatRoomTable;
import com.sytalor.im.database.ClassTable;
import com.sytalor.im.database.DatabaseHelper;
import com.sytalor.im.database.UserTable;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mapping between model objects and table rows is left to the ClassTable, ChatRoomTable, UserTable
 * and BroadUserTable helpers, so the column names written here must match the ones those helpers
 * use. Methods that hold the DatabaseHelper.class lock run one at a time with each other. A method
 * that calls several others, such as getUser or saveContacts, takes and releases the lock once per
 * inner call, so other threads can run between its steps.
 */
public class ImDao {

    /**
     * 插入班级
     */
    public static long insertClass(IMClass imClass) {
        // -1 is also what SQLiteDatabase.insert returns when the row cannot be written, so callers
        // see the same value for "no database" and "insert failed".
        long rowId = -1;
        // The lock keeps this insert from running at the same time as the other locked reads and
        // writes in this class.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                rowId = db.insert("classes", null, ClassTable.toContentValues(imClass));
            }
        }
        return rowId;
    }

    /**
     * 根据班级ID更新班级信息
     */
    public static int updateClass(IMClass imClass) {
        // Overwrites every column that ClassTable.toContentValues produces for the row whose
        // class_id matches. The result is the value from SqlHelper.updateRows, so 0 means no
        // stored class had that id.
        return SqlHelper.updateRows("classes", ClassTable.toContentValues(imClass),
                "class_id = ?", new String[]{String.valueOf(imClass.getClassId())});
    }

    /**
     * 更新班级图片
     * @param isAvatar true:更新班级头像、false:更新班级背景
     */
    public static int updateClassImage(String classId, String iconName, boolean isAvatar) {
        // Only one of the two image columns is written, so the other image and every other column
        // keep their stored values.
        ContentValues values = new ContentValues(1);
        if (isAvatar) {
            values.put("class_avatar", iconName);
        } else {
            values.put("class_background", iconName);
        }
        return SqlHelper.updateRows("classes", values, "class_id = ?", new String[]{classId});
    }

    /**
     * 替换班级信息
     */
    public static int replaceClass(IMClass imClass) {
        // Used by saveClassList after the stored hash code and sync time have been copied onto the
        // incoming object, so those fields are written back unchanged together with the fresh
        // class data.
        return SqlHelper.updateRows("classes", ClassTable.toContentValues(imClass),
                "class_id = ?", new String[]{String.valueOf(imClass.getClassId())});
    }

    /**
     * 更新班级同步信息
     */
    public static int updateClassSyncInfo(String classId, String hashCode) {
        ContentValues values = new ContentValues(2);
        values.put("list_hash_code", hashCode);
        // The sync time is taken from the device clock in milliseconds at the moment of the
        // update, not from the server.
        values.put("last_sync_time", System.currentTimeMillis());
        return SqlHelper.updateRows("classes", values,
                "class_id = ?", new String[]{classId});
    }

    /**
     * 重置班级同步信息
     */
    public static int resetClassSyncInfo() {
        ContentValues values = new ContentValues(2);
        values.put("list_hash_code", "");
        values.put("last_sync_time", 0);
        // With null where-arguments the update applies to every row of the classes table, so all
        // classes lose their stored hash and sync time at once.
        return SqlHelper.updateRows("classes", values,
                null, null);
    }

    /**
     * 获取班级的用户列表Hash码
     */
    public static String getClassListHash(String classId) {
        // Stays null when there is no database or no class with this id. Callers cannot tell these
        // two cases apart.
        String hashCode = null;
        String whereString = "class_id=?";
        String[] whereArgs = {classId};
        String[] columns = {"list_hash_code"};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("classes", columns, whereString, whereArgs, null, null, null,
                        null);
                // Only list_hash_code is requested, so column 0 is that column. Only the first
                // matching row is read.
                if (cursor.moveToNext()) {
                    // 获取查询结果第1列
                    hashCode = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return hashCode;
    }

    /**
     * 判断班级是否存在
     */
    public static boolean hasClass(String classId) {
        // The answer is whatever SqlHelper.existsRows reports for rows with this class_id. Only
        // the class_id column is requested because the row content is not needed.
        return SqlHelper.existsRows("classes", new String[] {"class_id"},
                "class_id=?", new String[]{classId},
                null, null, null,null);
    }

    /**
     * 获取所有班级列表
     */
    public static ArrayList<IMClass> getAllClasses() {
        ArrayList<IMClass> classList = new ArrayList<IMClass>();
        // With classes of type 1 and type 0, all type-1 classes come first, and within each type
        // the classes are ordered by ascending class_id.
        String orderString = "class_type DESC,"
                + "class_id ASC "; // 按班级类型降序、班级Id升序排序
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("classes", null, null, null, null, null,
                        orderString, null);
                while (cursor.moveToNext()) {
                    IMClass imClass = ClassTable.fromCursor(cursor);
                    classList.add(imClass);
                }
                cursor.close();
            }
        }
        return classList;
    }

    /**
     * 获取普通班列表
     */
    public static ArrayList<IMClass> getNormalClasses() {
        ArrayList<IMClass> classList = new ArrayList<IMClass>();
        // Because every returned row has class_type 0, the class_type DESC part of the ordering
        // below has no effect here. Only the class_id order applies.
        String whereString = "class_type == 0"; // 只取班级类型为0的班级
        String orderString = "class_type DESC,"
                + "class_id ASC "; // 按班级类型降序、班级Id升序排序
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("classes", null, whereString, null, null, null,
                        orderString, null);
                while (cursor.moveToNext()) {
                    IMClass imClass = ClassTable.fromCursor(cursor);
                    classList.add(imClass);
                }
                cursor.close();
            }
        }
        return classList;
    }

    /**
     * 获取班级数
     */
    public static int getClassCount() {
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("classes", null, null, null, null, null,
                        null, null);
                // Every column of every row is queried just to count the rows. The count is 0 when
                // there is no database.
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 获取班级信息
     */
    public static IMClass getClassInfo(String classId) {
        IMClass imClass = null;
        String whereString = "class_id = ?";
        String[] whereArgs = {classId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("classes", null, whereString, whereArgs, null, null,
                        null, null);
                // If more than one row shared this class_id, only the first one returned would be
                // used.
                if (cursor.moveToNext()) {
                    imClass = ClassTable.fromCursor(cursor);
                }
                cursor.close();
            }
        }
        return imClass;
    }

    /**
     * 获取角色班列表
     */
    public static ArrayList<IMClass> getRoleClasses() {
        ArrayList<IMClass> classList = new ArrayList<IMClass>();
        // Both bounds are inclusive, so a class with role_id 10 is included and one with role_id
        // 11 is not. Rows whose class_type is not 0 are excluded even when their role matches.
        String whereString = "role_id >=1 and role_id <=10 and "
                + "class_type == 0"; // 只取角色ID为1-10且班级类型为0的班级
        String orderString = "class_id ASC "; // 按班级Id升序排序
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("classes", null, whereString, null, null, null,
                        orderString, null);
                while (cursor.moveToNext()) {
                    IMClass imClass = ClassTable.fromCursor(cursor);
                    classList.add(imClass);
                }
                cursor.close();
            }
        }
        return classList;
    }

    /**
     * 获取以班级ID为键的班级HashMap
     */
    public static HashMap<String, IMClass> getClassMap() {
        // If two rows shared a class_id, the later row read would replace the earlier one in the
        // map.
        HashMap<String, IMClass> map = new HashMap<String, IMClass>();
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("classes", null, null, null, null, null,
                        null, null);
                while (cursor.moveToNext()) {
                    IMClass imClass = ClassTable.fromCursor(cursor);
                    map.put(imClass.getClassId(), imClass);
                }
                cursor.close();
            }
        }
        return map;
    }

    /**
     * 删除班级
     */
    public static int deleteClass(String classId) {
        // Only the class row is removed. saveClassList also calls deleteUsersOfClass and
        // deleteRoomsOfClass for a class it drops.
        return SqlHelper.deleteRows("classes", "class_id=?", new String[]{classId});
    }

    /**
     * 删除所有班级
     */
    public static void deleteAllClasses() {
        // Removes every class row through SqlHelper.clearTable and gives no count back, unlike the
        // other bulk deletes here.
        SqlHelper.clearTable("classes");
    }

    /**
     * 插入讨论室列表
     */
    public static void insertChatRooms(ArrayList<ChatRoom> chatRooms) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                try {
                    // All rooms are written in one transaction, so an exception partway through
                    // rolls back the rooms already inserted in this call.
                    db.beginTransaction();
                    for (ChatRoom chatRoom : chatRooms) {
                        db.insert("chat_room", null, ChatRoomTable.toContentValues(chatRoom));
                    }
                    // Without this mark, endTransaction would roll the whole batch back.
                    // SQLiteDatabase.insert reports a row it cannot write by returning -1 rather
                    // than throwing, so such a row is skipped and the rest are still committed.
                    db.setTransactionSuccessful();
                } finally {
                    // Runs in finally so the transaction is always closed, whether it commits or
                    // is rolled back, before the lock is released.
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 更新讨论室信息
     */
    public static int updateChatRoom(ChatRoom chatRoom) {
        // A room is identified by the pair of class_id and room_id, so the same room_id can exist
        // in different classes. String.valueOf turns both ids into the text bind arguments that
        // the where clause needs.
        return SqlHelper.updateRows("chat_room", ChatRoomTable.toContentValues(chatRoom),
                "class_id = ?" + " and " + "room_id" + " = ?",
                new String[]{String.valueOf(chatRoom.getClassId()),
                        String.valueOf(chatRoom.getRoomId())});
    }

    /**
     * 更新讨论室名称
     */
    public static int updateRoomName(String classId, String roomId, String roomName) {
        // Only room_name is written. Every other column of the room keeps its stored value.
        ContentValues values = new ContentValues();
        values.put("room_name", roomName);
        return SqlHelper.updateRows("chat_room", values, "class_id = ?"
                + " and " + "room_id" + " = ?", new String[]{classId, roomId});
    }

    /**
     * 更新讨论室公告
     */
    public static int updateRoomNotice(String classId, String roomId, String notice) {
        ContentValues values = new ContentValues();
        values.put("notice_content", notice);
        return SqlHelper.updateRows("chat_room", values, "class_id = ?"
                + " and " + "room_id" + " = ?", new String[]{classId, roomId});
    }

    /**
     * 插入单个讨论室
     */
    public static void insertChatRoom(ChatRoom roomInfo) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // A single insert needs no transaction. A failed insert only makes
                // SQLiteDatabase.insert return -1, which this method drops.
                db.insert("chat_room", null, ChatRoomTable.toContentValues(roomInfo));
            }
        }
    }

    /**
     * 获取讨论室名字
     */
    public static String getRoomName(String classId, String roomId) {
        String roomName = null;
        String[] columns = {"room_name"};
        // Produces "class_id=? and room_id=?". Arguments bind in the order classId, roomId.
        String whereString = "class_id=?" + " and " + "room_id"
                + "=?";
        String[] whereArgs = {classId, roomId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("chat_room", columns, whereString, whereArgs, null, null,
                        null, null);
                if (cursor.moveToNext()) {
                    // 获取查询结果第1列
                    roomName = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return roomName;
    }

    /**
     * Used by saveContacts and saveClassList to clear a class's rooms before new ones are written
     * or the class is dropped. The count of deleted rows is returned.
     */
    public static int deleteRoomsOfClass(String classId) {
        return SqlHelper.deleteRows("chat_room", "class_id=?", new String[]{classId});
    }

    /**
     * Removes at most the rooms matching both ids. The count of deleted rows is returned.
     */
    public static int deleteChatRoom(String classId, String roomId) {
        return SqlHelper.deleteRows("chat_room", "class_id=?"
                + " and " + "room_id" + "=?", new String[]{classId, roomId});
    }

    /**
     * Null where-arguments make SqlHelper.deleteRows apply to every row of chat_room.
     */
    public static int deleteAllChatRooms() {
        return SqlHelper.deleteRows("chat_room", null, null);
    }

    /**
     * 获取班级内的讨论室列表
     */
    public static ArrayList<ChatRoom> getChatRoomsOfClass(String classId) {
        ArrayList<ChatRoom> roomList = new ArrayList<ChatRoom>();
        String whereString = "class_id=?";
        String[] whereArgs = {classId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("chat_room", null, whereString, whereArgs, null, null,
                        null, null);
                while (cursor.moveToNext()) {
                    ChatRoom roomModel = ChatRoomTable.fromCursor(cursor);
                    roomList.add(roomModel);
                }
                cursor.close();
            }
        }
        return roomList;
    }

    /**
     * 获取班级内主讨论室列表
     */
    public static ArrayList<ChatRoom> getMainRooms(String classId) {
        ArrayList<ChatRoom> roomList = new ArrayList<ChatRoom>();
        // Room id 0 is written straight into the SQL rather than bound, giving "class_id = ? and
        // room_id = 0". Only classId is a bind argument.
        String whereString = "class_id = ?" + " and " + "room_id"
                + " = " + 0;
        String[] whereArgs = {classId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("chat_room", null, whereString, whereArgs, null, null,
                        null, null);
                while (cursor.moveToNext()) {
                    ChatRoom chatRoom = ChatRoomTable.fromCursor(cursor);
                    roomList.add(chatRoom);
                }
                cursor.close();
            }
        }
        return roomList;
    }

    /**
     * 获取班级内子讨论室列表
     */
    public static ArrayList<ChatRoom> getSubRooms(String classId) {
        ArrayList<ChatRoom> roomList = new ArrayList<ChatRoom>();
        // The complement of getMainRooms for the same class: every room whose room_id is not 0.
        String whereString = "class_id = ?" + " and " + "room_id"
                + " <> " + 0;
        String[] whereArgs = {classId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("chat_room", null, whereString, whereArgs, null, null,
                        null, null);
                while (cursor.moveToNext()) {
                    ChatRoom chatRoom = ChatRoomTable.fromCursor(cursor);
                    roomList.add(chatRoom);
                }
                cursor.close();
            }
        }
        return roomList;
    }

    /**
     * 获取讨论室信息
     */
    public static ChatRoom getChatRoom(String classId, String roomId) {
        ChatRoom chatRoom = null;
        String whereString = "class_id=?" + " and " + "room_id"
                + "=?";
        String[] whereArgs = {classId, roomId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("chat_room", null, whereString, whereArgs, null, null,
                        null, null);
                // Returns null when no database is available or no room matches both ids.
                if (cursor.moveToNext()) {
                    chatRoom = ChatRoomTable.fromCursor(cursor);
                }
                cursor.close();
            }
        }
        return chatRoom;
    }

    /**
     * 插入用户列表
     */
    public static void insertUsers(ArrayList<User> users) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                try {
                    // As with insertChatRooms, the users are written in one transaction that
                    // commits in full unless an exception interrupts it.
                    db.beginTransaction();
                    for (User user : users) {
                        db.insert("users", null, UserTable.toContentValues(user));
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * 插入单个用户
     */
    public static void insertUser(User user) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                try {
                    // An exception from the insert is caught and printed, so the caller gets no
                    // sign of failure. The method also gives back no row id.
                    db.insert("users", null, UserTable.toContentValues(user));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断用户是否存在
     */
    public static boolean hasUser(String classId, String userId) {
        // Users are identified per class, so the same user_id in another class is a separate row.
        String whereString = "class_id=?" + " and " + "user_id" + "=?";
        String[] whereArgs = {classId, userId};
        String[] columns = {"user_id"};
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("users", columns, whereString, whereArgs, null, null,
                        null,
                        null);
                // Any number of matching rows counts as present. Zero rows, or no database, gives
                // false.
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * 根据班级ID、用户ID更新用户信息
     */
    public static int updateUser(User user) {
        String whereString = "class_id = ?" + " and " + "user_id"
                + " = ?";
        // String.valueOf turns the ids into text bind arguments in the order class_id, user_id.
        String[] whereArgs = {String.valueOf(user.getClassId()), String.valueOf(user.getUserId())};
        return SqlHelper.updateRows("users", UserTable.toContentValues(user),
                whereString, whereArgs);
    }

    /**
     * 更新用户的禁言状态
     */
    public static int updateUserGag(String classId, String userId, boolean isGag) {
        ContentValues values = new ContentValues();
        // Boolean flags are stored as 1 for true and 0 for false. The same encoding is used by the
        // notify, blocked and favourite updates below.
        values.put("is_gag", isGag ? 1 : 0);
        return SqlHelper.updateRows("users", values, "class_id = ?"
                + " and " + "user_id" + " = ?", new String[]{classId, userId});
    }

    /**
     * 更新用户的通知状态
     */
    public static int updateUserNotify(String classId, String userId, boolean isNotify) {
        ContentValues values = new ContentValues();
        values.put("is_notify", isNotify ? 1 : 0);
        return SqlHelper.updateRows("users", values, "class_id = ?"
                + " and " + "user_id" + " = ?", new String[]{classId, userId});
    }

    /**
     * 更新用户的拒听状态
     */
    public static int updateUserBlocked(String classId, String userId, boolean isBlocked) {
        ContentValues values = new ContentValues();
        values.put("is_blocked", isBlocked ? 1 : 0);
        return SqlHelper.updateRows("users", values, "class_id = ?"
                + " and " + "user_id" + " = ?", new String[]{classId, userId});
    }

    /**
     * 更新用户的特别关注状态
     */
    public static int updateUserFav(String classId, String userId, boolean isFav) {
        ContentValues values = new ContentValues();
        values.put("is_fav", isFav ? 1 : 0);
        return SqlHelper.updateRows("users", values, "class_id = ?"
                + " and " + "user_id" + " = ?", new String[]{classId, userId});
    }

    /**
     * Returns the stored avatar value for one user, or null when there is no database or no such
     * user. loadRoomAvatars relies on that null to skip members.
     */
    public static String getUserAvatar(String classId, String userId) {
        String avatar = null;
        String[] columns = {"avatar"};
        String whereString = "class_id=?" + " and " + "user_id" + "=?";
        String[] whereArgs = {classId, userId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("users", columns, whereString, whereArgs, null, null,
                        null,
                        null);
                if (cursor.moveToNext()) {
                    // 获取查询结果第1列
                    avatar = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return avatar;
    }

    /**
     * 获取用户信息
     */
    public static User getUser(String classId, String userId) {
        // Filled only when a row matches. Otherwise null is returned and the talk-time lookup
        // below is skipped.
        User user = null;
        String whereString = "class_id=?" + " and " + "user_id" + "=?";
        String[] whereArgs = {classId, userId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("users", null, whereString, whereArgs, null, null,
                        null,
                        null);
                if (cursor.moveToNext()) {
                    user = UserTable.fromCursor(cursor);
                }
                cursor.close();
            }
        }
        // A teacher's temporary talk time (stored when the teacher writes first) goes with the user.
        if (user != null) {
            // getTeacherTempTalkTime runs after the cursor is closed and takes the lock again on
            // its own. It gives 0 when no talk-time row is stored for the pair.
            user.setTempTalkTimeForTeacher(getTeacherTempTalkTime(classId, userId));
        }
        return user;
    }

    /**
     * 获取用户显示名称
     */
    public static String getUserShowName(String classId, String userId) {
        String showName = null;
        String[] columns = {"show_name"};
        String whereString = "class_id=?" + " and " + "user_id" + "=?";
        String[] whereArgs = {classId, userId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                // The cursor is declared outside try so the finally block can close it even when
                // query or getString throws.
                Cursor cursor = null;
                try {
                    cursor = database.query("users", columns, whereString, whereArgs, null, null,
                            null,
                            null);
                    if (cursor.moveToNext()) {
                        // 获取查询结果第1列
                        showName = cursor.getString(0);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return showName;
    }

    /**
     * 获取班级的用户列表
     */
    public static ArrayList<User> getUsersOfClass(String classId) {
        ArrayList<User> userList = new ArrayList<User>();
        String whereString = "class_id=?";
        String[] whereArgs = {classId};
        // Users sort by pinyin name first. Role id and then show name only decide the order
        // between users with the same pinyin.
        String orderString = "user_name_pin_yin ASC," + "role_id ASC,"
                + "show_name ASC"; // 按拼音升序排序、按角色ID升序排序、按显示名升序排序
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("users", null, whereString, whereArgs, null, null,
                        orderString, null);
                while (cursor.moveToNext()) {
                    User userBO = UserTable.fromCursor(cursor);
                    userList.add(userBO);
                }
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 往数据库插入老师的临时发言时间
     */
    public static long insertTeacherTempTalkTime(String classId, String userId, long tempTalkTime) {
        // Stays 0 when there is no database. When the insert itself fails, SQLiteDatabase.insert
        // returns -1 instead.
        long rowId = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                ContentValues values = new ContentValues(3);
                values.put("class_id", classId);
                values.put("user_id", userId);
                values.put("temp_talk_time", tempTalkTime);
                // The row carries exactly three columns: class id, user id and the talk time.
                rowId = database.insert("teacher_temp_talk_time", null, values);
            }
        }
        return rowId;
    }

    /**
     * 修改老师的临时发言时间
     */
    public static int updateTeacherTempTalkTime(String classId, String userId, long tempTalkTime) {
        // Returns the number of rows changed, so 0 means no talk-time row exists yet for this
        // class and user pair.
        String whereString = "class_id = ?" + " and " + "user_id" + " = ?";
        String[] whereArgs = {classId, userId};
        ContentValues values = new ContentValues();
        values.put("temp_talk_time", tempTalkTime);
        return SqlHelper.updateRows("teacher_temp_talk_time", values, whereString, whereArgs);
    }

    /**
     * 获取老师的临时发言时间
     */
    public static long getTeacherTempTalkTime(String classId, String userId) {
        long talkTime = 0;
        String whereString = "class_id=?" + " and " + "user_id" + "=?";
        String[] whereArgs = {classId, userId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("teacher_temp_talk_time", null, whereString, whereArgs, null, null,
                        null,
                        null);
                if (cursor.moveToNext()) {
                    // The column is looked up by name because the query selects every column. A
                    // missing column leaves the result at 0.
                    int index = cursor.getColumnIndex("temp_talk_time");
                    if (index != -1) {
                        talkTime = cursor.getLong(index);
                    }
                }
                cursor.close();
            }
        }
        return talkTime;
    }

    /**
     * 清除过期老师的临时发言时间
     */
    public static int deleteExpiredTempTalkTimes() {
        // The current time is concatenated into the SQL as a literal. If "now" is 1500, a stored
        // time of 1000 or 1500 is deleted and 2000 is kept.
        String whereString = "temp_talk_time" + " <= " + System.currentTimeMillis();
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                // The delete is only attempted when getDatabase returns a database. The count
                // stays 0 otherwise.
                count = SqlHelper.deleteRows("teacher_temp_talk_time", whereString, null);
            }
        }
        return count;
    }

    /**
     * 获取老师用户列表
     */
    public static ArrayList<User> getTeacherUsersOfClass(String classId) {
        ArrayList<User> userList = new ArrayList<User>();
        // Builds "class_id=? AND (role_id >=1 and role_id <=10)". The parentheses keep the role
        // range tied to the class filter.
        String whereString = "class_id=?" + " AND " + "("
                + "role_id >=1 and " + "role_id <=10"
                + ")"; // 只获取老师列表：角色ID为 1-10
        String[] whereArgs = {classId};
        String orderString = "user_name_pin_yin ASC," + "role_id asc,"
                + "show_name ASC"; // 按拼音升序排序、按角色ID升序排序、按显示名升序排序
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("users", null, whereString, whereArgs, null, null,
                        orderString, null);
                while (cursor.moveToNext()) {
                    User userBO = UserTable.fromCursor(cursor);
                    userList.add(userBO);
                }
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 获取班级内的老师在数据库中存储的临时发言时间
     */
    public static ArrayList<User> getUsersWithTempTalkTime(String classId) {
        ArrayList<User> userList = new ArrayList<>();
        StringBuilder sb = new StringBuilder(250);
        // Builds "select users.* , B.temp_talk_time FROM users LEFT JOIN teacher_temp_talk_time B
        // ON users.class_id=B.class_id AND users.user_id=B.user_id where users.class_id=? AND
        // (role_id>=1 and role_id<=10) order by user_name_pin_yin,role_id,show_name". The LEFT
        // JOIN keeps teachers who have no stored talk time, with that column null for them.
        sb.append("select ").append("users").append(".* , B.").append("temp_talk_time")
                .append(" FROM ").append("users").append(" LEFT JOIN ")
                .append("teacher_temp_talk_time").append(" B").append(" ON ")
                .append("users").append(".").append("class_id").append("=B.")
                .append("class_id").append(" AND ").append("users").append(".")
                .append("user_id").append("=B.").append("user_id")
                .append(" where ").append("users").append(".").append("class_id")
                .append("=?").append(" AND (")
                .append("role_id").append(">=1 and ").append("role_id")
                .append("<=10").append(")").append(" order by ").append("user_name_pin_yin")
                .append(",").append("role_id").append(",").append("show_name");
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                // Only the class id is bound. The role range and the ordering are fixed text in
                // the SQL.
                Cursor cursor = database.rawQuery(sb.toString(), new String[]{classId});
                while (cursor.moveToNext()) {
                    User userModel = UserTable.fromCursor(cursor);
                    long tempTalkTime = 0;
                    // The joined temp_talk_time column is read by name after UserTable.fromCursor
                    // has read the user's own columns from the same row.
                    int index = cursor.getColumnIndex("temp_talk_time");
                    if (index != -1) {
                        tempTalkTime = cursor.getLong(index);
                    }
                    userModel.setTempTalkTimeForTeacher(tempTalkTime);
                    userList.add(userModel);
                }
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 获取学生用户列表
     */
    public static ArrayList<User> getStudentUsersOfClass(String classId) {
        ArrayList<User> userList = new ArrayList<User>();
        // The complement of the teacher range: role 0 or role 11 qualifies. A null role_id
        // satisfies neither comparison in SQL, so such a user appears in neither the teacher list
        // nor this one.
        String whereString = "class_id=?" + " AND " + "("
                + "role_id <1 or " + "role_id >10"
                + ")"; // 只获取角色ID不在 1-10 的用户
        String[] whereArgs = {classId};
        String orderString = "user_name_pin_yin asc," + "role_id ASC,"
                + "show_name ASC"; // 按拼音升序排序、按角色ID升序排序、按显示名升序排序
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("users", null, whereString, whereArgs, null, null,
                        orderString, null);
                while (cursor.moveToNext()) {
                    User userBO = UserTable.fromCursor(cursor);
                    userList.add(userBO);
                }
                cursor.close();
            }
        }
        return userList;
    }

    /**
     * 判断班级内是否有用户
     */
    public static boolean hasUsersInClass(String classId) {
        String whereString = "class_id=?";
        String[] whereArgs = {classId};
        String[] columns = {"user_id"};
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("users", columns, whereString, whereArgs, null, null,
                        null,
                        null);
                // Only the row count matters. loadContactsCached uses a count of zero to decide
                // whether to sync.
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * 删除班级内用户
     */
    public static int deleteUser(String classId, String userId) {
        // Removes one user from one class. The same user_id in other classes is untouched.
        return SqlHelper.deleteRows("users", "class_id=?" + " and "
                + "user_id" + "=?", new String[]{classId, userId});
    }

    /**
     * 删除班级内用户
     */
    public static int deleteUsersOfClass(String classId) {
        // Used by saveContacts before reinserting the synced users, and by saveClassList for a
        // class that has been dropped.
        return SqlHelper.deleteRows("users", "class_id=?", new String[]{classId});
    }

    /**
     * 删除所有用户
     */
    public static int deleteAllUsers() {
        return SqlHelper.deleteRows("users", null, null);
    }

    /**
     * 判断广播用户是否存在
     */
    public static boolean hasBroadUser(String broadId) {
        // Broadcast users are keyed by broad_id alone, with no class id.
        String whereString = "broad_id=?";
        String[] whereArgs = {broadId};
        String[] columns = {"broad_id"};
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("broad_user", columns, whereString, whereArgs, null,
                        null,
                        null,
                        null);
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * 获取广播用户信息
     */
    public static BroadUser getBroadUser(String broadId) {
        BroadUser user = null;
        String whereString = "broad_id=?";
        String[] whereArgs = {broadId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase database = DatabaseHelper.getDatabase();
            if (database != null) {
                Cursor cursor = database.query("broad_user", null, whereString, whereArgs, null, null,
                        null,
                        null);
                // Returns null when nothing is stored. getBroadUser(String, boolean) uses that
                // null to decide on fetching from the server.
                if (cursor.moveToNext()) {
                    user = BroadUserTable.fromCursor(cursor);
                }
                cursor.close();
            }
        }
        return user;
    }

    /**
     * 插入单个广播用户
     */
    public static void insertBroadUser(BroadUser broadUser) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                try {
                    // Like insertUser, a thrown exception is only printed and the caller is not
                    // told.
                    db.insert("broad_user", null, BroadUserTable.toContentValues(broadUser));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 更新广播用户信息
     */
    public static int updateBroadUser(BroadUser broadUser) {
        // Every column produced by BroadUserTable.toContentValues is overwritten for the matching
        // broad_id.
        return SqlHelper.updateRows("broad_user", BroadUserTable.toContentValues(broadUser),
                "broad_id = ?", new String[]{String.valueOf(broadUser.getBroadId())});
    }

    /**
     * 删除所有广播用户
     */
    public static int deleteAllBroadUsers() {
        return SqlHelper.deleteRows("broad_user", null, null);
    }

    /**
     * 删除广播用户
     */
    public static int deleteBroadUser(String broadId) {
        return SqlHelper.deleteRows("broad_user", "broad_id=?", new String[]{broadId});
    }

    /**
     * 清空所有联系人数据：班级、讨论室、用户和广播用户
     */
    public static void deleteAll() {
        // Each delete runs on its own, with no shared transaction, so an exception partway leaves
        // the earlier tables already emptied.
        deleteAllClasses();
        deleteAllChatRooms();
        deleteAllUsers();
        deleteAllBroadUsers();
    }

    /**
     * 保存同步下来的班级列表
     */
    public static void saveClassList(ArrayList<IMClass> classList) {
        // A class already stored keeps its contact hash code and sync time, which the class list
        // does not carry. A stored class missing from the list is removed with its users and
        // rooms.
        HashMap<String, IMClass> oldClasses = getClassMap();
        // Example: stored classes A and B, synced list B and C. B is replaced keeping its stored
        // hash and sync time, C is inserted, and A is left in the map and removed below.
        for (IMClass imClass : classList) {
            // remove both fetches the stored class and takes it out of the map. Whatever is left
            // after the loop is exactly the stored classes missing from the synced list.
            IMClass old = oldClasses.remove(imClass.getClassId());
            if (old != null) {
                imClass.setContactHashCode(old.getContactHashCode());
                imClass.setLastSyncTime(old.getLastSyncTime());
                replaceClass(imClass);
            } else {
                insertClass(imClass);
            }
        }
        // Each dropped class loses its row, its users and its rooms, in that order, each through a
        // separate call.
        for (String classId : oldClasses.keySet()) {
            deleteClass(classId);
            deleteUsersOfClass(classId);
            deleteRoomsOfClass(classId);
        }
    }

    /**
     * 保存班级通讯录
     */
    public static void saveContacts(String classId, Contacts contacts) {
        // The synced users and rooms replace those of the class. The favourite, notify and
        // blocked flags are only kept locally, so they are copied from the stored user.
        for (User user : contacts.getUsers()) {
            // The stored flags must be read before deleteUsersOfClass runs below, otherwise they
            // would be lost. is_gag is not copied, so it takes the synced value.
            User old = getUser(classId, user.getUserId());
            if (old != null) {
                user.setFav(old.isFav());
                user.setNotify(old.isNotify());
                user.setBlocked(old.isBlocked());
            }
        }
        // The class's users are deleted and reinserted rather than updated, so users missing from
        // the synced list disappear. Rooms are handled the same way.
        deleteUsersOfClass(classId);
        insertUsers(contacts.getUsers());
        deleteRoomsOfClass(classId);
        insertChatRooms(contacts.getChatRooms());
        // Records the synced hash and the current time for the class only after users and rooms
        // have been written.
        updateClassSyncInfo(classId, contacts.getHashCode());
    }

    /**
     * 同步并获取班级通讯录
     */
    public static Contacts loadContacts(String classId, String hashCode) {
        // Always asks the server first. loadContactsCached then reads the stored data and calls
        // syncContacts a second time only if the class still has no stored users.
        ClassApi.syncContacts(classId, hashCode);
        return loadContactsCached(classId, hashCode);
    }

    /**
     * 获取本地的班级通讯录
     */
    public static Contacts loadContactsCached(String classId, String hashCode) {
        // The server is asked only when no user of the class is stored yet.
        if (!hasUsersInClass(classId)) {
            // The hashCode argument is used only for this call. The hash placed in the result
            // comes from the classes table.
            ClassApi.syncContacts(classId, hashCode);
        }
        Contacts contacts = new Contacts();
        contacts.setUsers(getUsersOfClass(classId));
        contacts.setChatRooms(getChatRoomsOfClass(classId));
        // This is the hash stored by updateClassSyncInfo. It is null when the class row does not
        // exist.
        contacts.setHashCode(getClassListHash(classId));
        return contacts;
    }

    /**
     * 加载讨论室成员头像
     */
    public static void loadRoomAvatars(ChatRoom room) {
        // The user list holds the member ids separated by commas. Members not stored in the
        // class, or stored without an avatar, are left out.
        ArrayList<String> avatars = new ArrayList<String>();
        // A null user list is treated as empty. For "3,7" the ids "3" and "7" are looked up in the
        // room's class. Ids are not trimmed, so "3, 7" would look up " 7".
        for (String userId : (room.getUserList() == null ? "" : room.getUserList()).split(",")) {
            String avatar = getUserAvatar(room.getClassId(), userId);
            if (avatar != null) {
                avatars.add(avatar);
            }
        }
        // Avatars keep the order of the member ids. The array can be shorter than the member list
        // because members without an avatar are skipped.
        room.setUserAvatars(avatars.toArray(new String[avatars.size()]));
    }

    /**
     * 获取广播用户信息，本地没有或要求刷新时从服务器拉取
     */
    public static BroadUser getBroadUser(String broadId, boolean refresh) {
        // A JID such as "10001@host" is reduced to its local part, the stored broad_id.
        broadId = ImageSizeUtil.getLocalPart(broadId);
        // Only the bare id is used from here on, for both the local lookup and the server fetch.
        BroadUser user = getBroadUser(broadId);
        // When refresh is true, a stored user is replaced by the fetched one only if the fetch
        // succeeds.
        if (user == null || refresh) {
            // fetchBroadUser also stores the account. If it fails the stored one is kept.
            BroadUser fetched = ClassApi.fetchBroadUser(broadId);
            if (fetched != null) {
                user = fetched;
            }
        }
        // null only when nothing was stored and the fetch also returned null.
        return user;
    }
}
