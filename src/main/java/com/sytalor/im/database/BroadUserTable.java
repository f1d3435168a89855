package com.sytalor.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.model.BroadUser;
import com.sytalor.im.util.UserPrefs;

/**
 * Column names and SQL for broad_user, plus conversion to and from BroadUser. name_code and
 * is_attention reach existing databases only through the version 7 ALTER statements in
 * DatabaseHelper.
 */
public class BroadUserTable {

	public static final String TABLE_NAME = "broad_user";

	public static final String COLUMN_BROAD_ID = "broad_id";

	public static final String COLUMN_BROAD_LEVEL = "broad_level";

	public static final String COLUMN_BROAD_NAME = "broad_name";

	public static final String COLUMN_BROAD_INFO = "broad_info";

	public static final String COLUMN_BROAD_AVATAR = "broad_avatar";

	public static final String COLUMN_OWNER_ID = "owner_id";

    /**
     * 名称编码
      */
    public static final String COLUMN_NAME_CODE = "name_code";

    /**
     * 是否关注
     */
    public static final String COLUMN_IS_ATTENTION = "is_attention";

	// @formatter:off
	/**
	 * Broad User table Schema: <br/>
	 * 
	 * CC = Column Constant <br/>
	 * <table border="1px">
	 * <tr>
	 * <td>Column Name</td>
	 * <td>CC</td>
	 * <td>Column Type</td>
	 * <td>PK</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>ID</td>
	 * <td>BROAD_ID</td>
	 * <td>text</td>
	 * <td>Y</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Level</td>
	 * <td>BROAD_LEVEL</td>
	 * <td>int</td>
	 * <td>N</td>
	 * </tr>
	 * <tr>
	 * 
	 * <tr>
	 * <td>Name</td>
	 * <td>BROAD_NAME</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Name Code</td>
	 * <td>NAME_CODE></td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * <tr>
	 * <td>Is Attention</td>
	 * <td>IS_ATTENTION</td>
	 * <td>int</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Info</td>
	 * <td>BROAD_INFO</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Avatar URL</td>
	 * <td>BROAD_AVATAR</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Owner</td>
	 * <td>OWNER_ID</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * </table>
	 * 
	 * <br/>
	 */

	// @formatter:on
	/**
	 * Create Broad User table
	 * 
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {

		// broad_id is the only primary key, so one row exists per broad_id whatever its owner_id.
		String sql = "create table if not exists " + TABLE_NAME + " ("

		+ COLUMN_BROAD_ID + " text  primary key,"

		+ COLUMN_BROAD_LEVEL + " integer,"

		+ COLUMN_BROAD_NAME + " text,"

		+ COLUMN_NAME_CODE + " text,"

		+ COLUMN_IS_ATTENTION + " integer ,"

		+ COLUMN_BROAD_INFO + " text,"

		+ COLUMN_BROAD_AVATAR +" text,"

		+ COLUMN_OWNER_ID + " text" + ")";

		db.execSQL(sql);

	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * convert to content values
	 * 
	 * @param broad
	 * @return values
	 */
	public static ContentValues toContentValues(BroadUser broad) {
		final ContentValues values = new ContentValues();

		values.put(COLUMN_BROAD_ID, broad.getBroadId());
		values.put(COLUMN_BROAD_LEVEL, broad.getLevel());
		values.put(COLUMN_BROAD_NAME, broad.getName());
		values.put(COLUMN_NAME_CODE, broad.getNameCode());
		// Stored as 1 or 0. fromCursor passes the raw integer back to setIsAttention.
		values.put(COLUMN_IS_ATTENTION, broad.isAttention() ? 1 : 0);
		values.put(COLUMN_BROAD_INFO, broad.getInfo());

		values.put(COLUMN_BROAD_AVATAR, broad.getAvatarUrl());
		// owner_id comes from the signed-in user at write time, not from the BroadUser object.
		values.put(COLUMN_OWNER_ID, UserPrefs.getUserId());

		return values;
	}

	/**
	 * convert from cursor
	 * 
	 * @param cursor
	 * @return BroadUser
	 */
	public static BroadUser fromCursor(Cursor cursor) {
		// Each column is read only if the cursor has it, so a partial projection leaves the
		// defaults of a new BroadUser.
		BroadUser broad = new BroadUser();

		int idx = cursor.getColumnIndex(COLUMN_BROAD_ID);
		if (idx != -1)
			broad.setBroadId(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_BROAD_LEVEL);
		if (idx != -1)
			broad.setLevel(cursor.getInt(idx));

		idx = cursor.getColumnIndex(COLUMN_BROAD_NAME);
		if (idx != -1)
			broad.setName(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_NAME_CODE);
		if (idx != -1)
			broad.setNameCode(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_BROAD_INFO);
		if (idx != -1)
			broad.setInfo(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_IS_ATTENTION);
		if (idx != -1)
			broad.setIsAttention(cursor.getInt(idx));

		idx = cursor.getColumnIndex(COLUMN_BROAD_AVATAR);
		if (idx != -1)
			broad.setAvatarUrl(cursor.getString(idx));

		return broad;
	}

}
