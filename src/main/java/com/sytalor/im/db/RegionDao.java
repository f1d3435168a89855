/*
 * Maps Region objects to and from rows of the "region" table. listByParent returns the children of
 * one parent_id sorted by region_id, countRegions counts all rows, and insertRegions loads a batch
 * in one transaction. As in the other DAO classes, each method locks on DatabaseHelper.class and
 * does nothing when no database is available. insertRegions also calls
 * DatabaseHelper.closeDatabase when done, which no other method here does.
 */
package com.sytalor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.database.DatabaseHelper;
import com.sytalor.im.model.Region;

import java.util.ArrayList;
import java.util.List;

public class RegionDao {

    /**
     * 统计Region的记录数。
     *
     * @return 记录数
     */
    public static int countRegions() {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            int count = 0;
            if (db != null) {
                // There is no selection, so every region row counts; getCount reads through the
                // whole result.
                Cursor cursor = db.query("region", null,
                        null, null,
                        null, null, null, null);
                count = cursor.getCount();
                cursor.close();
            }
            return count;
        }
    }

    /**
     * 查询指定父节点KEY的区域列表。
     *
     * @param parentId 父节点key
     * @return Region List
     */
    public static List<Region> listByParent(int parentId) {
        List<Region> list = new ArrayList<Region>();
        String[] args = {"" + parentId};
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // parentId is bound as its decimal string, and a parent with no children gives an
                // empty list.
                Cursor cursor = db.query("region", null,
                        "parent_id = ?", args,
                        null, null, "region_id asc ", null);
                while (cursor.moveToNext()) {
                    Region region = RegionDao.fromCursor(cursor);
                    list.add(region);
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 把一个地区加入数据库。
     *
     * @param region 地区
     * @return Long
     */
    public static long insertRegion(Region region) {
        long id = -1;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // Returns the new row ID, or -1 on failure or without a database.
                id = db.insert("region", null, RegionDao.toValues(region));
            }
        }
        return id;
    }

    /**
     * 把数个地区在一个事务中加入数据库，完成后关闭数据库。
     *
     * @param regions 地区列表
     */
    public static void insertRegions(List<Region> regions) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // The transaction commits the whole batch at once. SQLiteDatabase.insert returns
                // -1 for a failed row instead of throwing, so the other rows still commit.
                db.beginTransaction();
                for (int i = 0; i < regions.size(); i++) {
                    db.insert("region", null, RegionDao.toValues(regions.get(i)));
                }
                // Without setTransactionSuccessful, endTransaction would roll back every insert of
                // the batch.
                db.setTransactionSuccessful();
                db.endTransaction();
                // Closes the shared database after the commit while still inside the same lock, so
                // no other call in these classes can be using it at that moment.
                DatabaseHelper.closeDatabase();
            }
        }
    }

    /**
     * 根据地区的值产生一个ContentValues。
     *
     * @param region 地区。
     * @return ContentValues
     */
    public static ContentValues toValues(Region region) {
        // Leaves _id out; the keys match the columns that fromCursor reads back.
        ContentValues values = new ContentValues();
        values.put("region_id", region.getRegionId());
        values.put("parent_id", region.getParentId());
        values.put("region_name", region.getRegionName());
        values.put("region_type", region.getRegionType());
        values.put("agency_id", region.getAgencyId());
        return values;
    }

    /***
     * 从游标当前行产生一个Region。
     *
     * @param cursor 游标。
     * @return Region
     */
    private static Region fromCursor(Cursor cursor) {
        Region region = new Region();
        int columnIndex;
        // A missing column gives index -1 and leaves that field at the default from new Region().
        columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
            region.setId(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("region_id");
        if (columnIndex != -1) {
            region.setRegionId(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("parent_id");
        if (columnIndex != -1) {
            region.setParentId(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("region_name");
        if (columnIndex != -1) {
            region.setRegionName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("region_type");
        if (columnIndex != -1) {
            region.setRegionType(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("agency_id");
        if (columnIndex != -1) {
            region.setAgencyId(cursor.getInt(columnIndex));
        }
        return region;
    }
}
