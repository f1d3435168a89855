/*
 * Reads and writes chat messages in the SQLite "message" table for the current user. Every query,
 * update and delete except markAllRead, clearMessages and deleteConference also tests owner_id
 * against UserPrefs.getUserId(), so rows of other accounts are left alone. Each direct database
 * call runs inside synchronized (DatabaseHelper.class) and does nothing when
 * DatabaseHelper.getDatabase() returns null, which leaves the default result (an empty list, 0, -1
 * or false); the remaining methods go through SqlHelper, which follows the same pattern. Rows
 * become IMMessage objects through MessageTable.fromCursor and go back through
 * MessageTable.toContentValues. existsMessage and updateMessage share one filter, so a caller can
 * check first and then either update or call insertMessage.
 */
package com.sytalor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.database.DatabaseHelper;
import com.sytalor.im.database.MessageTable;
import com.sytalor.im.model.IMMessage;
import java.util.Collections;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

/**
 * @see com.sytalor.im.model.IMMessage
 * @see com.sytalor.im.database.MessageTable
 */
public class MessageDao {

    /**
     * 查询两方之间的聊天历史消息记录，每次最多8条，按_id倒序。
     *
     * @param from     聊天消息发送方
     * @param to       聊天消息接收方
     * @param type     聊天类型（chatType）
     * @param lastTime 分页查询，只返回早于该时间的消息
     * @return 聊天消息记录
     */
    public static ArrayList<IMMessage> queryChatHistory(String from, String to, int type, long lastTime) {
        ArrayList<IMMessage> messages = new ArrayList<IMMessage>();
        // Values bind to the ? marks in order: chatType, msgTime, then from/to for one direction,
        // then to/from for the other, then owner_id. Reordering this array would pair values with
        // the wrong columns.
        String[] args = {
                type + "",
                lastTime + "",
                from, to, // 发送方和接收方
                to, from,
                UserPrefs.getUserId()
        };
        // 使用同步锁，保证同一时间只有一个数据库操作
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // Selects messages of one chat type sent either way between the two parties and
                // older than lastTime, sorted by _id from highest. The limit "0,8" means skip none
                // and take eight. For paging, passing the msgTime of the oldest message already
                // shown as lastTime returns up to eight messages before it.
                Cursor cursor = db.query(
                        "message", null,
                        "chatType = ? AND " +
                                "msgTime < ? AND " +
                                " (" +
                                "(msgFrom = ? AND msgTo = ?)" +
                                " OR " +
                                "(msgFrom = ? AND msgTo = ?)" +
                                ")" +
                                " AND owner_id = ? ",
                        args, null, null,
                        "_id desc ", " 0,8 " // 每页查询8条数据
                );
                IMMessage message;
                // Rows arrive highest _id first, for example ids 20 down to 13, and are added in
                // that order before the reverse below turns the list into 13 up to 20.
                while (cursor.moveToNext()) {
                    message = MessageTable.fromCursor(cursor);
                    messages.add(message);
                }
                cursor.close();
            }
        }
        // The query reads newest first; the chat list wants oldest first.
        Collections.reverse(messages);
        return messages;
    }

    /**
     * 是否已存在发给同一接收方、同一班级且noticeType为3的消息。
     */
    public static boolean existsMessage(IMMessage message) {
        // The owner id is written into the SQL text itself, so only msgTo and class_id are bound
        // through args; noticeType is compared with the literal '3'.
        String selection = "msgTo = ? AND " +
                "noticeType = '3' AND " +
                "class_id = ? AND " +
                "owner_id = " + UserPrefs.getUserId();
        String[] args = {String.valueOf(message.getMsgTo()), String.valueOf(message.getClassId())};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            long count = 0;
            if (db != null) {
                Cursor cursor = db.query("message", null,
                        selection, args, null, null, null, null);
                // getCount counts the whole result, so any number of matches gives true, while no
                // match or a null database gives false.
                count = cursor.getCount();
                cursor.close();
            }
            return count > 0;
        }
    }

    /**
     * 新增一条消息记录。
     */
    public static long insertMessage(IMMessage message) {
        long id = -1;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // SQLiteDatabase.insert returns the new row ID, or -1 on failure; -1 is also kept
                // when no database is available.
                id = db.insert("message", null, MessageTable.toContentValues(message));
            }
        }
        return id;
    }

    /**
     * 更新发给同一接收方、同一班级且noticeType为3的消息。
     */
    public static int updateMessage(IMMessage message) {
        // Writes the values MessageTable.toContentValues builds from message into every matched
        // row, and returns how many rows changed, which is 0 when none match or there is no
        // database.
        return SqlHelper.updateRows(
                "message",
                MessageTable.toContentValues(message),
                "msgTo = ? AND " +
                        "noticeType = '3' AND " +
                        "class_id = ? AND " +
                        "owner_id = " + UserPrefs.getUserId(),
                new String[]{String.valueOf(message.getMsgTo()), String.valueOf(message.getClassId())}
        );
    }

    /**
     * 更新已经存在的通知消息。
     */
    public static int updateNoticeMessage(String classId, long time, String content) {
        // Sets readStatus to 0, stores time as its decimal string in msgTime and replaces content
        // on every noticeType 3 row of the class for this owner, whatever its msgTo; for example,
        // time 42 is stored as "42".
        ContentValues values = new ContentValues(3);
        values.put("readStatus", 0);
        values.put("msgTime", String.valueOf(time));
        values.put("content", content);
        return SqlHelper.updateRows("message",
                values, "class_id = ? AND noticeType = ? AND "
                        + "owner_id = ? ",
                new String[]{classId, String.valueOf(3),
                        UserPrefs.getUserId()}
        );
    }

    /**
     * 更新会话消息的阅读状态。
     *
     * @param from   发送方
     * @param status 阅读状态
     * @return int
     */
    public static int updateReadStatus(String from, int status) {
        // Only msgFrom is matched, so rows where this party appears in msgTo keep their status.
        ContentValues values = new ContentValues(1);
        values.put("readStatus", status);
        return SqlHelper.updateRows(
                "message", values,
                "msgFrom = ? AND "
                        + "owner_id = ? ",
                new String[]{from, UserPrefs.getUserId()}
        );
    }

    /**
     * 将所有的消息都设置为已读状态。
     */
    public static int markAllRead() {
        // With a null where clause and null args, SQLiteDatabase.update sets readStatus to 0 on
        // every row of the table, for all owners.
        ContentValues values = new ContentValues(1);
        values.put(
                "readStatus",
                0
        );
        return SqlHelper.updateRows("message", values, null, null);
    }

    /**
     * 统计未读消息数量。
     *
     * @param from 发送方
     */
    public static int countUnread(String from) {
        // After formatting, the SQL reads: select count(readStatus) as num FROM message where
        // readStatus = '1' and msgFrom = ? and owner_id = '<user id>'. Only from is bound, through
        // the single ? mark.
        String query = String.format("select count(%s) as num FROM %s where %s = '%s' and %s = ? and %s = '%s'",
                "readStatus", "message",
                "readStatus", 1,
                "msgFrom",
                "owner_id", UserPrefs.getUserId()
        );
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(from)});
                // A count query yields one row, so count is read from it; count stays 0 when the
                // database is missing.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 统计当前用户readStatus为1的消息数量。
     */
    public static int countRead() {
        // Formats to select count(readStatus) from message where readStatus == 1 and owner_id =
        // '<user id>'. There is no sender filter, so the total covers all senders.
        String query = String.format("select count(%s) from %s where %s == %s and %s = '%s'",
                "readStatus",
                "message",
                "readStatus",
                1,
                "owner_id", UserPrefs.getUserId()
        );
        int count = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 根据消息的发送方删除消息。
     *
     * @param from 发送方
     * @return true 删除成功
     */
    public static boolean deleteByFrom(String from) {
        // Starts true and turns false when the database is missing or no row is deleted, so a
        // sender with no stored messages also gives false.
        boolean ok = true;
        String[] args = {
                from,
                UserPrefs.getUserId()
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                if (db.delete("message",
                        "msgFrom = ? AND " +
                                "owner_id = ? ",
                        args) <= 0) {
                    ok = false;
                }
            } else {
                ok = false;
            }
        }
        return ok;
    }

    public static boolean deleteById(long id) {
        boolean ok = false;
        // id is a long, so concatenation puts a plain number into the SQL. The method returns true
        // only when at least one row with this _id and owner is removed.
        String selection = "_id = " + id + " and owner_id = " + UserPrefs.getUserId();
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null && db.delete("message", selection, null) > 0) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * 清空历史消息。
     */
    public static void clearMessages() {
        // Empties the message table for all owners and sets its sqlite_sequence entry to 0, so
        // numbering of _id starts again from 1.
        SqlHelper.clearTableAndResetSequence("message");
    }

    /**
     * 根据发送和接收方，删除消息。
     *
     * @param from 发送方
     * @param to   接收方
     * @return 删除的记录数
     */
    public static int deleteBetween(String from, String to) {
        int rows = 0;
        // Bound in order to the two direction pairs and then owner_id, so one delete removes the
        // whole conversation in both directions.
        String[] args = {
                from, to,
                to, from,
                UserPrefs.getUserId()
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                rows = db.delete("message",
                        "((" +
                                "msgFrom = ? AND " +
                                "msgTo = ?" +
                                ") OR " +
                                "(" +
                                "msgFrom = ? AND " +
                                "msgTo = ?" +
                                ")) AND " +
                                "owner_id = ? ",
                        args);
            }
        }
        return rows;
    }

    /**
     * 按msgType查询消息记录，按_id倒序。
     */
    public static ArrayList<IMMessage> queryByType(int type) {
        ArrayList<IMMessage> messages = new ArrayList<IMMessage>();
        String[] args = {
                String.valueOf(type),
                UserPrefs.getUserId()
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // Sorted by _id from highest and not reversed, unlike queryChatHistory. There is
                // no limit, so every match is loaded.
                Cursor cursor = db.query("message", null,
                        "msgType = ? AND " +
                                "owner_id = ? ",
                        args, null, null,
                        "_id DESC ", null);
                IMMessage message;
                while (cursor.moveToNext()) {
                    message = MessageTable.fromCursor(cursor);
                    messages.add(message);
                }
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 按noticeType查询消息记录，按_id倒序。
     */
    public static ArrayList<IMMessage> queryByNoticeType(int type) {
        ArrayList<IMMessage> messages = new ArrayList<IMMessage>();
        String[] args = {
                String.valueOf(type),
                UserPrefs.getUserId()
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // Same shape as queryByType but filters on noticeType; the type is bound as its
                // decimal string, for example 3 becomes "3".
                Cursor cursor = db.query("message", null,
                        "noticeType = ? AND " +
                                "owner_id = ? ",
                        args, null, null,
                        "_id DESC ", null);
                IMMessage message;
                while (cursor.moveToNext()) {
                    message = MessageTable.fromCursor(cursor);
                    messages.add(message);
                }
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 将指定接收方和班级下noticeType为3的消息设为已读。
     */
    public static int markClassRead(String gradeId, String classId) {
        ContentValues values = new ContentValues(1);
        values.put("readStatus", 0);
        // The first parameter is matched against msgTo and the second against class_id. readStatus
        // 0 is the same value that updateNoticeMessage and markAllRead write.
        return SqlHelper.updateRows("message",
                values,
                "msgTo = ? AND " +
                        "noticeType = ? AND " +
                        "class_id = ? AND " +
                        "owner_id = ? ",
                new String[]{gradeId, String.valueOf(3), classId, UserPrefs.getUserId()}
        );
    }

    /**
     * 按消息类型删除消息。
     */
    public static int deleteByNoticeType(int noticeType) {
        // Removes every row of this noticeType for the owner, whatever its sender or class, and
        // returns 0 when there is no database.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            int rows = 0;
            if (db != null) {
                rows = db.delete("message",
                        "noticeType = ? AND " +
                                "owner_id = ? ",
                        new String[]{
                                String.valueOf(noticeType),
                                UserPrefs.getUserId()
                        });
            }
            return rows;
        }
    }

    /**
     * 按关键字模糊匹配发送方或接收方，或精确匹配班级ID，删除消息记录。
     *
     * @param keyword 关键字
     * @return 删除数量
     */
    public static int deleteByKeyword(String keyword) {
        // "%ab%" matches the keyword anywhere, including at the end. A "%" or "_" inside the
        // keyword also acts as a wildcard, while class_id must equal the keyword exactly.
        String like = "%" + keyword + "%";
        // The order follows the placeholders: the wrapped pattern for msgFrom and msgTo, the bare
        // keyword for class_id, then owner_id.
        String[] args = {
                like, like, keyword,
                UserPrefs.getUserId(),
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            int rows = 0;
            if (db != null) {
                rows = db.delete("message",
                        "(msgFrom like ? OR " +
                                "msgTo like ? OR " +
                                "class_id = ?" +
                                ") AND " +
                                "owner_id = ? ",
                        args);
            }
            return rows;
        }
    }

    /**
     * 按_id删除消息记录。
     */
    public static int deleteRecord(String id) {
        // id is bound as text, and the method returns the number of rows removed.
        return SqlHelper.deleteRows("message",
                "_id = ? AND owner_id = ? ",
                new String[]{id, UserPrefs.getUserId()});
    }

    /**
     * 删除群会话（conference）的聊天记录。
     */
    public static int deleteConference() {
        // The pattern is any prefix, then "@conference.", then the host from
        // ImConnectionManager.getHost(). With no trailing %, a JID like room@conference.<host>
        // matches, but room@conference.<host>/nick does not.
        String conference = "%@conference." + ImConnectionManager.getHost();
        // The pattern is placed in the SQL inside quotes and no owner_id test is added, so
        // matching rows of every owner are deleted.
        String where = "msgFrom like '" + conference + "' or msgTo like '" + conference + "'";
        return SqlHelper.deleteRows("message", where, null);
    }
}
