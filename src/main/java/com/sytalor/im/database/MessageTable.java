/*
 * Defines the SQLite schema of the message table and converts between its rows and IMMessage
 * objects. toContentValues flattens a message into column values for an insert or update, and
 * stamps each row with the id returned by UserPrefs.getUserId(). fromCursor rebuilds a message
 * from the current cursor row. createTable, dropTable and both mappings share TABLE_NAME and the
 * column constants, so renaming a constant changes the schema and both mappings at once.
 */
package com.sytalor.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sytalor.im.model.IMMessage;
import com.sytalor.im.util.UserPrefs;

/**
 * message数据库表，存放聊天记录数据
 */
public class MessageTable implements BaseColumns {

    public static final String TABLE_NAME = "message";

    // Columns names
    public static final String MSG_FROM = "msgFrom";

    /**
     * Sender of a group chat message, kept apart from msgFrom; it maps to msgGroupChatFrom on
     * IMMessage.
     */
    public static final String MSG_GROUP_FROM = "msg_group_from";
    public static final String MSG_TO = "msgTo";//接收信息的人id
    public static final String CONTENT = "content";//信息内容

    public static final String SEND_STATUS = "sendStatus";//发送状态
    //通知类型
    public static final String NOTICE_TYPE = "noticeType";
    public static final String CLASS_ID = "class_id";
    public static final String MSG_TYPE = "msgType";//信息类型
    public static final String CHAT_TYPE = "chatType";//聊天类型
    public static final String CHAT_INOUT = "chat_inout";
    public static final String READ_STATUS = "readStatus";
    /**
     * Stored as an SQLite integer and read back with getLong, so the full long value from
     * getMsgTime survives the round trip.
     */
    public static final String MSG_TIME = "msgTime";
    public static final String OWNER_ID = "owner_id"; //客户端拥有者的id，用来区分不同用户


    /**
     * 创建 message 表
     */
    public static void createTable(SQLiteDatabase db) {
        // Because of "if not exists", running this on a database that already has the table
        // changes nothing. A column added here reaches existing installs only after dropTable and
        // then createTable run.
        String sql = "create table if not exists "
                + TABLE_NAME
                + " ("
                + _ID + " integer not null primary key autoincrement,"
                + MSG_FROM + " text,"
                + MSG_GROUP_FROM + " text,"
                + MSG_TO + " text,"
                + CONTENT + " text,"
                + SEND_STATUS + " integer,"
                + NOTICE_TYPE + " integer,"
                + CLASS_ID + " text,"
                + MSG_TYPE + " integer,"
                + CHAT_TYPE + " integer,"
                + CHAT_INOUT + " integer,"
                + READ_STATUS + " integer,"
                + MSG_TIME + " integer,"
                + OWNER_ID + " text"
                + ")";
        db.execSQL(sql);
    }

    /**
     * Every column but _id is filled, so SQLite assigns _id on insert. owner_id comes from
     * UserPrefs at call time rather than from the message, so the row belongs to whichever user is
     * current when this runs.
     */
    public static ContentValues toContentValues(IMMessage im) {
        ContentValues values = new ContentValues();
        values.put(MSG_FROM, im.getMsgFrom());
        values.put(MSG_GROUP_FROM, im.getMsgGroupChatFrom());
        values.put(MSG_TO, im.getMsgTo());
        values.put(CONTENT, im.getContent());
        values.put(SEND_STATUS, im.getSendStatus());
        values.put(NOTICE_TYPE, im.getNoticeType());
        values.put(CLASS_ID, im.getClassId());
        values.put(MSG_TYPE, im.getMsgType());
        values.put(CHAT_TYPE, im.getChatType());
        values.put(CHAT_INOUT, im.getChatInOut());
        values.put(READ_STATUS, im.getReadStatus());
        values.put(MSG_TIME, im.getMsgTime());
        values.put(OWNER_ID, UserPrefs.getUserId());
        return values;
    }

    /**
     * Reads the row the cursor is positioned on, so the cursor must already sit on a valid row.
     * Each column is looked up by name, and getColumnIndex gives -1 for a column not in the
     * query's projection; that field is then skipped and keeps its IMMessage default. For example,
     * a query selecting only _id and content yields a message with just those two set. owner_id is
     * not read back.
     */
    public static IMMessage fromCursor(Cursor cursor) {
        IMMessage im = new IMMessage();
        int _ID_index = cursor.getColumnIndex(_ID);
        if (_ID_index != -1) {
            im.setId(cursor.getLong(_ID_index));
        }
        int MSG_FROM_index = cursor.getColumnIndex(MSG_FROM);
        if (MSG_FROM_index != -1) {
            im.setMsgFrom(cursor.getString(MSG_FROM_index));
        }
        int MSG_GROUP_FROM_index = cursor.getColumnIndex(MSG_GROUP_FROM);
        if (MSG_GROUP_FROM_index != -1) {
            im.setMsgGroupChatFrom(cursor.getString(MSG_GROUP_FROM_index));
        }
        int MSG_TO_index = cursor.getColumnIndex(MSG_TO);
        if (MSG_TO_index != -1) {
            im.setMsgTo(cursor.getString(MSG_TO_index));
        }
        int CONTENT_index = cursor.getColumnIndex(CONTENT);
        if (CONTENT_index != -1) {
            im.setContent(cursor.getString(CONTENT_index));
        }

        int SEND_STATUS_index = cursor.getColumnIndex(SEND_STATUS);
        if (SEND_STATUS_index != -1) {
            im.setSendStatus(cursor.getInt(SEND_STATUS_index));
        }

        int NOTICE_TYPE_INDEX = cursor.getColumnIndex(NOTICE_TYPE);
        if (NOTICE_TYPE_INDEX != -1) {
            im.setNoticeType(cursor.getInt(NOTICE_TYPE_INDEX));
        }
        int CLASS_ID_index = cursor.getColumnIndex(CLASS_ID);
        if (CLASS_ID_index != -1) {
            im.setClassId(cursor.getString(CLASS_ID_index));
        }
        int MSG_TYPE_index = cursor.getColumnIndex(MSG_TYPE);
        if (MSG_TYPE_index != -1) {
            im.setMsgType(cursor.getInt(MSG_TYPE_index));
        }

        int CHAT_TYPE_index = cursor.getColumnIndex(CHAT_TYPE);
        if (CHAT_TYPE_index != -1) {
            im.setChatType(cursor.getInt(CHAT_TYPE_index));
        }

        int CHAT_INOUT_index = cursor.getColumnIndex(CHAT_INOUT);
        if (CHAT_INOUT_index != -1) {
            im.setChatInOut(cursor.getInt(CHAT_INOUT_index));
        }

        int READ_STATUS_index = cursor.getColumnIndex(READ_STATUS);
        if (READ_STATUS_index != -1) {
            im.setReadStatus(cursor.getInt(READ_STATUS_index));
        }

        int MSG_TIME_index = cursor.getColumnIndex(MSG_TIME);
        if (MSG_TIME_index != -1) {
            im.setMsgTime(cursor.getLong(MSG_TIME_index));
        }

        return im;
    }

    /**
     * Deletes the table and all stored messages; because of IF EXISTS it does nothing when the
     * table is absent.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
}
