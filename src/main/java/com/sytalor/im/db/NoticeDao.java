/*
 * Keeps conversation summaries, keyed by sender (notice_from), in the "notice" table for the
 * current user, mapped to Notice through NoticeTable.fromCursor and NoticeTable.toContentValues.
 * saveOrUpdateNotice ties the methods together: existsNotice looks for a row with the same sender,
 * then updateNotice rewrites it and findByFrom reads back its _id, or insertNotice adds a new row
 * instead. listLatest builds the conversation list from each sender's newest entry. Direct
 * database calls lock on DatabaseHelper.class and skip the work when no database is available, as
 * SqlHelper does.
 */
package com.sytalor.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.database.DatabaseHelper;
import com.sytalor.im.database.NoticeTable;
import com.sytalor.im.model.Notice;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

/**
 * 消息通知记录数据库操作工具类。
 */
public class NoticeDao {

    /**
     * 按Notice的ID查询Notice。
     */
    public static Notice findById(String id) {
        Notice notice = null;
        // owner_id is written into the SQL text and only id is bound. Returns the first matching
        // row, or null when none matches or there is no database.
        String where = "_id = ? AND owner_id = " + UserPrefs.getUserId();
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.query(
                        "notice", null,
                        where, new String[]{String.valueOf(id)}, null, null, null, null
                );
                if (cursor.moveToNext()) {
                    notice = NoticeTable.fromCursor(cursor);
                }
                cursor.close();
            }
        }
        return notice;
    }

    /**
     * 获取指定JID的[聊天|通知]会话记录。
     *
     * @param from 发送方
     * @return 会话
     * @see Notice#setFrom(String)
     */
    public static Notice findByFrom(String from) {
        Notice notice = null;
        // Reads only the first row for this sender, or returns null when there is none.
        String where = "notice_from = ? AND owner_id = " + UserPrefs.getUserId();
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.query(
                        "notice", null,
                        where, new String[]{String.valueOf(from)}, null, null, null, null
                );
                if (cursor.moveToNext()) {
                    notice = NoticeTable.fromCursor(cursor);
                }
                cursor.close();
            }
        }
        return notice;
    }

    /**
     * 是否已经存在指定的会话记录。
     */
    public static boolean existsNotice(Notice notice) {
        String where = "notice_from = ? AND owner_id = " + UserPrefs.getUserId();
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            long count = 0;
            if (db != null) {
                Cursor cursor = db.query("notice", null,
                        where, new String[]{String.valueOf(notice.getFrom())}, null, null, null, null
                );
                // getCount counts every match, so one or more rows give true.
                count = cursor.getCount();
                cursor.close();
            }
            return count > 0;
        }
    }

    /**
     * 更新指定的会话记录。
     */
    public static int updateNotice(Notice notice) {
        // Rewrites every row of this sender for the owner and returns how many rows changed.
        return SqlHelper.updateRows("notice",
                NoticeTable.toContentValues(notice),
                "notice_from = ? AND " +
                        "owner_id = " + UserPrefs.getUserId(),
                new String[]{String.valueOf(notice.getFrom())}
        );
    }

    /**
     * 将最新的消息会话排在前面，同一个发送方消息去重。
     */
    public static ArrayList<Notice> listLatest() {
        // 按最后一条消息的时间排序，后发的消息在前
        // 按notice_from分组，即按照每个会话分组，取最后一条消息的时间。
        String sql = String.format("select *,max(%s) from %s where %s group by %s order by %s",
                "notice_time", "notice", "owner_id = '" + UserPrefs.getUserId() + "'",
                "notice_from", "notice_time desc "
        );
        // The formatted SQL is select *,max(notice_time) from notice where owner_id = '<user id>'
        // group by notice_from order by notice_time desc. SQLite fills the bare * columns from the
        // row that holds the max, so each sender gives its newest notice. For example, rows (A,5),
        // (A,9) and (B,7) give A with time 9 first, then B with time 7.
        ArrayList<Notice> notices = new ArrayList<Notice>();
        Notice notice;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    notice = NoticeTable.fromCursor(cursor);
                    notices.add(notice);
                }
                cursor.close();
            }
        }
        return notices;
    }

    /**
     * 已弃用，总是返回null。
     * @deprecated 不推荐使用
     */
    @Deprecated
    public static ArrayList<Notice> listNotices() {
        return null;
    }

    /**
     * 创建聊天会话记录。
     *
     * @param notice 实例
     * @return 记录
     */
    public static long insertNotice(Notice notice) {
        return SqlHelper.insertRow(
                "notice",
                NoticeTable.toContentValues(notice)
        );
    }

    /**
     * 保存会话记录：已存在同一发送方的会话时更新，否则新建。
     *
     * @param notice 实例
     * @return 会话记录的ID
     */
    public static long saveOrUpdateNotice(Notice notice) {
        // Returns the _id of the updated row as read back by findByFrom, or the new row ID from
        // insertNotice, which is -1 if the insert fails or there is no database.
        if (existsNotice(notice)) {
            updateNotice(notice);
            return findByFrom(notice.getFrom()).getId();
        }
        return insertNotice(notice);
    }

    /**
     * 清空所有的消息通知记录。
     */
    public static void clearNotices() {
        // Removes notices for all owners and restarts _id numbering through sqlite_sequence.
        SqlHelper.clearTableAndResetSequence("notice");
    }

    /**
     * 按ID删除消息通知会话记录。
     */
    public static int deleteById(String id) {
        return SqlHelper.deleteRows(
                "notice",
                "_id = ? AND owner_id = ? ",
                new String[]{id, UserPrefs.getUserId()});
    }

    /**
     * 按会话发送方删除会话记录。
     *
     * @param from 发送方
     * @return 受影响的记录数
     */
    public static int deleteByFrom(String from) {
        return SqlHelper.deleteRows("notice",
                "notice_from = ? AND owner_id = ? ",
                new String[]{from, UserPrefs.getUserId()});
    }

    /**
     * 按关键字模糊匹配发送方或接收方，删除会话记录。
     *
     * @param keyword 关键字
     * @return 删除数量
     */
    public static int deleteByKeyword(String keyword) {
        int rows = 0;
        // The pattern "%ab%" matches the keyword anywhere in the value, including at its end.
        String like = "%" + keyword + "%";
        // The sender and recipient columns get the same %keyword% pattern, and owner_id is bound
        // last.
        String[] args = {
                like, like,
                UserPrefs.getUserId(),
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                rows = db.delete(
                        "notice",
                        "(notice_from like ? OR " +
                                "notice_to like ?" +
                                ") AND " +
                                "owner_id = ? ",
                        args
                );
            }
        }
        return rows;
    }

    /**
     * 删除群会话（conference）的会话记录。
     */
    public static int deleteConference() {
        String conference = "%@conference." + ImConnectionManager.getHost();
        // Uses the same host-based pattern as MessageDao.deleteConference, checked against
        // notice_from and notice_to. There is no owner_id test, so rows of every owner match.
        String where = "notice_from like '" + conference + "' or notice_to like '" + conference + "'";
        return SqlHelper.deleteRows("notice", where, null);
    }
}
