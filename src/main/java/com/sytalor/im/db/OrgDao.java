/*
 * Maps Org objects to and from rows of the "org" table. toValues writes six org fields, fromCursor
 * reads them back along with _id, and the list queries filter by region or by parent, each
 * together with type, and order the rows by org_id ascending. Each method holds the lock on
 * DatabaseHelper.class while it uses the database, and returns an empty list, 0 or -1 when
 * DatabaseHelper.getDatabase() gives null. No owner_id filter applies here, unlike the message and
 * notice code.
 */
package com.sytalor.im.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.database.DatabaseHelper;
import com.sytalor.im.model.Org;

import java.util.ArrayList;
import java.util.List;

public class OrgDao {

    /**
     * Counts orgs with the given region_id and type by running the full query and taking
     * Cursor.getCount; returns 0 without a database.
     */
    public static int countOrgs(int regionId, int type) {
        int count = 0;
        // Both ints become decimal strings for binding, so region 12 and type 2 give {"12","2"}.
        String[] args = {
                "" + regionId,
                type + ""
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.query("org", null,
                        "region_id = ? and " +
                                "type = ? ",
                        args,
                        null, null, null, null);
                count = cursor.getCount();
                cursor.close();
            }
        }
        return count;
    }

    /***
     * 查询指定区域内的机构列表。
     * @return Org List
     */
    public static List<Org> listByRegion(int regionId, int type) {
        List<Org> list = new ArrayList<Org>();
        String[] args = {
                "" + regionId,
                "" + type
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                Cursor cursor = db.query("org", null,
                        "region_id = ? and " +
                                "type = ? ",
                        args,
                        null, null, "org_id asc ", null);
                while (cursor.moveToNext()) {
                    Org org = OrgDao.fromCursor(cursor);
                    list.add(org);
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询指定父节点KEY的机构列表。
     *
     * @param parentId 父节点key。
     * @return Org List
     */
    public static List<Org> listByParent(int parentId, int type) {
        List<Org> list = new ArrayList<Org>();
        String[] args = {
                "" + parentId,
                "" + type
        };
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // Same as listByRegion but filters on parent_id; a parent with no matching
                // children gives an empty list.
                Cursor cursor = db.query("org", null,
                        "parent_id = ? and " +
                                "type = ? ",
                        args,
                        null, null, "org_id asc ", null);
                while (cursor.moveToNext()) {
                    Org org = OrgDao.fromCursor(cursor);
                    list.add(org);
                }
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 把一个机构加入数据库。
     *
     * @param org 机构。
     * @return Long
     */
    public static long insertOrg(Org org) {
        long id = -1;
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // _id is not among the values toValues builds, so it is not taken from the Org.
                // The result is -1 on failure or without a database.
                id = db.insert("org", null, OrgDao.toValues(org));
            }
        }
        return id;
    }

    /**
     * 把数个机构加入数据库。
     *
     * @param orgs 机构列表。
     */
    public static void insertOrgs(List<Org> orgs) {
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getDatabase();
            if (db != null) {
                // Rows are inserted one by one outside a transaction; a row that fails returns -1
                // and the loop goes on to the next one.
                for (int i = 0; i < orgs.size(); i++) {
                    db.insert("org", null, OrgDao.toValues(orgs.get(i)));
                }
            }
        }
    }

    /**
     * 根据机构的值产生一个ContentValues。
     *
     * @param org 机构。
     * @return ContentValues
     */
    public static ContentValues toValues(Org org) {
        // Leaves _id out; the keys are the same column names that fromCursor reads back.
        ContentValues values = new ContentValues();
        values.put("org_id", org.getOrgId());
        values.put("short_name", org.getShortName());
        values.put("full_name", org.getFullName());
        values.put("parent_id", org.getParentId());
        values.put("region_id", org.getRegionId());
        values.put("type", org.getType());
        return values;
    }

    /***
     * 从游标当前行产生一个Org。
     *
     * @param cursor 游标。
     * @return Org
     */
    private static Org fromCursor(Cursor cursor) {
        Org org = new Org();
        int columnIndex;
        // getColumnIndex returns -1 for a column the cursor lacks, and that field then keeps the
        // value new Org() gave it, so a cursor holding only some columns still produces an Org.
        columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
            org.setId(cursor.getLong(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("org_id");
        if (columnIndex != -1) {
            org.setOrgId(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("short_name");
        if (columnIndex != -1) {
            org.setShortName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("full_name");
        if (columnIndex != -1) {
            org.setFullName(cursor.getString(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("parent_id");
        if (columnIndex != -1) {
            org.setParentId(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("region_id");
        if (columnIndex != -1) {
            org.setRegionId(cursor.getInt(columnIndex));
        }
        columnIndex = cursor.getColumnIndex("type");
        if (columnIndex != -1) {
            org.setType(cursor.getInt(columnIndex));
        }
        return org;
    }
}
