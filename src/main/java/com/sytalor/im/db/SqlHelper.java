package com.sytalor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.database.DatabaseHelper;

/**
 * SQLite数据库SQL操作工具类。
 */
public class SqlHelper {

    /**
     * 使用给定的SQL语句，计算数据库中的记录数。
     *
     * @param sql           查询SQL
     * @param selectionArgs 参数
     * @return int          结果记录条数
     */
    public static int countRows(String sql, String[] selectionArgs) {
        // Stays 0 when the database is unavailable or the query yields no row, so callers cannot
        // tell that apart from an empty result.
        int count = 0;
        // Wrapping the statement as a subquery counts the rows of any SELECT, including grouped or
        // limited ones; the passed SQL must not end with a semicolon.
        String query = "select count(*) from (" + sql + ")";
        // Every helper and DAO here locks on DatabaseHelper.class, so only one database operation
        // runs at a time across these classes.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.rawQuery(query, selectionArgs);
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 更新数据表中的记录。
     *
     * @param tableName   表名
     * @param values      新值
     * @param whereClause 过滤条件
     * @param whereArgs   过滤条件参数
     * @return 更新的记录数
     */
    public static int updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        int update = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                update = db.update(tableName, values, whereClause, whereArgs);
            }
        }
        return update;
    }

    /**
     * 判断是否存在某数据。
     *
     * @param table         表名
     * @param columns       列名
     * @param selection     查询
     * @param selectionArgs 参数
     * @param groupBy       分组名称
     * @param having        过滤
     * @param orderBy       排序
     * @param limit         未使用
     * @return true if exists
     */
    public static boolean existsRows(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            // Only the row count is read; the limit argument is not passed on, and the result is
            // false when the database is unavailable.
            if (db == null) {
                return false;
            }
            Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            try {
                return cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * 向表中插入一条数据。
     *
     * @param tableName     表名
     * @param contentValues 数据
     * @return 新记录的行ID，失败或数据库不可用时为-1
     */
    public static long insertRow(String tableName, ContentValues contentValues) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so callers check a single
        // value for both cases.
        long rowId = -1;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                rowId = db.insert(tableName, null, contentValues);
            }
        }
        return rowId;
    }

    /**
     * 删除表中的所有记录。
     *
     * @param tableName 表名
     */
    public static void clearTable(String tableName) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // The sqlite_sequence entry is kept, so later AUTOINCREMENT ids continue after the
                // highest one ever used.
                db.execSQL("delete from " + tableName);
            }
        }
    }

    /**
     * 删除表中的所有记录，并重置自增序列。
     *
     * @param tableName 表名
     */
    public static void clearTableAndResetSequence(String tableName) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // Rows are deleted before the sequence is reset; for a table with no
                // sqlite_sequence row the update changes nothing.
                db.execSQL("delete from " + tableName);
                // 修改seq的值为0可以使_id从1开始
                db.execSQL("update sqlite_sequence set seq=0 where name='" + tableName + "'");
            }
        }
    }

    /**
     * 过滤清除表中记录。
     *
     * @param table       表名
     * @param whereClause 过滤
     * @param whereArgs   参数
     * @return 删除的记录数
     */
    public static int deleteRows(String table, String whereClause, String[] whereArgs) {
        int deleted = 0;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                deleted = db.delete(table, whereClause, whereArgs);
            }
        }
        return deleted;
    }
}
