/*
 * Maps IMClass objects to rows of the "classes" SQLite table and back. createTable defines the
 * columns, toContentValues builds the values for inserts and updates, and fromCursor rebuilds an
 * IMClass from a query row; all three share the column constants. Booleans are stored as integers
 * 1 or 0, and only 1 reads back as true. DatabaseHelper calls createTable on a fresh install and
 * adds the later columns with ALTER statements on upgrade.
 */
package com.sytalor.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.model.IMClass;

/**
 * Stateless; every member is static.
 */
public class ClassTable {

	/**
	 * DatabaseHelper's upgrade statements use the literal "classes", so renaming the table here
	 * also needs those strings changed.
	 */
	public static final String TABLE_NAME = "classes";

	/**
	 * Primary key; inserting a second row with the same id conflicts with the existing one.
	 */
	public static final String COLUMN_CLASS_ID = "class_id";

	public static final String COLUMN_SHORT_NAME = "short_name";

	public static final String COLUMN_FULL_NAME = "full_name";

	public static final String COLUMN_CLASS_BACKGROUND = "class_background";

	public static final String COLUMN_CLASS_AVATAR = "class_avatar";

	public static final String COLUMN_ROLE_ID = "role_id";

	/**
	 * Camel-case column name, unlike the rest; it must match the literal in DatabaseHelper's
	 * version 7 upgrade.
	 */
	public static final String COLUMN_IS_OPEN_CLASS = "isOpenClass";

	public static final String COLUMN_SHOW_NAME = "show_name";

	public static final String COLUMN_SCHOOL_NAME = "school_name";

	public static final String COLUMN_CLASS_TYPE = "class_type";

	/**
	 * Holds the contact hash code string from IMClass.
	 */
	public static final String COLUMN_LIST_HASH_CODE = "list_hash_code";

	/**
	 * Declared integer and read with getLong, so full millisecond-sized values survive.
	 */
	public static final String COLUMN_LAST_SYNC_TIME = "last_sync_time";

	/**
	 * Stored as 1 or 0.
	 */
	public static final String COLUMN_IS_VERIFY = "is_verify";

	public static final String COLUMN_MODULES = "modules";

	public static final String COLUMN_CLASS_NAME = "class_name";

	public static final String COLUMN_USER_NAME = "user_name";

	public static final String COLUMN_TAGS = "tags";

	/**
	 * Integer code copied as is between IMClass and the row.
	 */
	public static final String COLUMN_JOIN_CONFIRM_TYPE = "join_confirm_type";



	// @formatter:off
	/**
	 * Class table Schema: <br/>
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
	 * <td>Class ID</td>
	 * <td>CLASS_ID</td>
	 * <td>text</td>
	 * <td>Y</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>short name</td>
	 * <td>SHORT_NAME</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Full name</td>
	 * <td>FULL_NAME</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Role id</td>
	 * <td>ROLE_ID</td>
	 * <td>int</td>
	 * <td>N</td>
	 * </tr>
	 *
	 * <tr>
	 * <td>是否公开班级</td>
	 * <td>IS_OPEN_CLASS</td>
	 * <td>int</td>
	 * <td>N</td>
	 * </tr>
	 *
	 * <tr>
	 * <td>Class avatar</td>
	 * <td>CLASS_AVATAR</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 *
	 * <tr>
	 * <td>显示名称</td>
	 * <td>SHOW_NAME</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 *
	 * <tr>
	 * <td>学校名称</td>
	 * <td>SCHOOL_NAME</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 *
	 *
	 * <tr>
	 * <td>list_hash_code</td>
	 * <td>LIST_HASH_CODE</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>last_sync_time</td>
	 * <td>LAST_SYNC_TIME</td>
	 * <td>int</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>is_verify</td>
	 * <td>IS_VERIFY</td>
	 * <td>INT</td>
	 * <td>N</td>
	 * </tr>
	 *
	 * <tr>
	 * <td>modules</td>
	 * <td>MODULES</td>
	 * <td>text</td>
	 * <td>N</td>
	 * <td></td>
	 * </tr>
	 *
	 *<tr>
	 * <td>班级类型</td>
	 * <td>COLUMN_CLASS_TYPE</td>
	 * <td>INT</td>
	 * <td>N</td>
	 * <td></td>
	 * </tr>
	 *
	 * </table>
	 * 
	 * <br/>
	 */

	// @formatter:on

	public static void createTable(SQLiteDatabase db) {

		// "if not exists" makes a repeated call harmless. Any column added to the table must be
		// added here for fresh installs and also as an ALTER in DatabaseHelper.onUpgrade for
		// existing ones.
		String sql = "create table if not exists " + TABLE_NAME + " ("

		+ COLUMN_CLASS_ID + " text primary key," //

				+ COLUMN_SHORT_NAME + " text,"//

				+ COLUMN_FULL_NAME + " text,"//

				+ COLUMN_CLASS_BACKGROUND + " text,"//

				+ COLUMN_ROLE_ID + " integer,"//

				+ COLUMN_IS_OPEN_CLASS + " integer,"//

				+ COLUMN_CLASS_AVATAR + " text,"//

				+ COLUMN_SHOW_NAME + " text,"//

				+ COLUMN_SCHOOL_NAME + " text,"//

				+ COLUMN_CLASS_TYPE + " integer,"//

				+ COLUMN_IS_VERIFY + " integer,"//

				+ COLUMN_MODULES + " text,"//

				+ COLUMN_CLASS_NAME + " text,"//

				+ COLUMN_USER_NAME+ " text,"//

				+ COLUMN_TAGS+ " text,"//

				+ COLUMN_JOIN_CONFIRM_TYPE+ " integer,"//

				+ COLUMN_LIST_HASH_CODE + " text,"//
				
				+ COLUMN_LAST_SYNC_TIME + " integer" + ")";
		
		// Runs the statement on the caller's database; any SQL error propagates to the caller.
		db.execSQL(sql);
	}

	/**
	 * Removes the table and all its rows.
	 */
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * convert to content values
	 * 
	 * @param imclass
	 * @return values
	 */
	public static ContentValues toContentValues(IMClass imclass) {

		// Every column is put, so writing these values overwrites each stored field, including
		// with null.
		final ContentValues values = new ContentValues();

		// The primary key value; it should be present for updates that match on it.
		values.put(COLUMN_CLASS_ID, imclass.getClassId());

		values.put(COLUMN_SHORT_NAME, imclass.getShortName());

		// The full_name column holds the display name, and fromCursor reads it back into
		// setDisplayName.
		values.put(COLUMN_FULL_NAME, imclass.getDisplayName());

		values.put(COLUMN_CLASS_BACKGROUND, imclass.getClassBackground());

		values.put(COLUMN_ROLE_ID, imclass.getRoleId());

		// true becomes 1, false becomes 0; fromCursor maps only 1 back to true.
		values.put(COLUMN_IS_OPEN_CLASS, imclass.isOpenClass() ? 1 : 0);

		values.put(COLUMN_CLASS_AVATAR, imclass.getClassAvatar());

		values.put(COLUMN_SHOW_NAME, imclass.getShowName());

		values.put(COLUMN_SCHOOL_NAME, imclass.getSchoolName());

		// Class type integer stored unchanged.
		values.put(COLUMN_CLASS_TYPE, imclass.getClassType());

		// Same 1/0 encoding as isOpenClass.
		values.put(COLUMN_IS_VERIFY, imclass.isVerify() ? 1: 0);

		values.put(COLUMN_MODULES, imclass.getModules());

		values.put(COLUMN_CLASS_NAME, imclass.getClassName());

		values.put(COLUMN_USER_NAME, imclass.getUserName());

		values.put(COLUMN_TAGS, imclass.getTags());

		values.put(COLUMN_JOIN_CONFIRM_TYPE, imclass.getJoinConfirmType());

		// The contact hash code goes to list_hash_code as text.
		values.put(COLUMN_LIST_HASH_CODE, imclass.getContactHashCode());

		// Long timestamp stored in an integer column.
		values.put(COLUMN_LAST_SYNC_TIME, imclass.getLastSyncTime());
		// Returned unconsumed; the caller chooses insert or update.
		return values;
	}

	/**
	 * convert from cursor
	 * 
	 * @param cursor
	 * @return IMClass
	 */
	public static IMClass fromCursor(Cursor cursor) {
		// Any field whose column is absent from the cursor keeps the value IMClass gives it on
		// construction.
		IMClass imclass = new IMClass();

		// getColumnIndex returns -1 when the column is not in the query's projection, so partial
		// projections still map the columns they include.
		int idx = cursor.getColumnIndex(COLUMN_CLASS_ID);
		if (idx != -1)
			imclass.setClassId(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_SHORT_NAME);
		if (idx != -1)
			imclass.setShortName(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_FULL_NAME);
		if (idx != -1)
			imclass.setDisplayName(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_CLASS_BACKGROUND);
		if (idx != -1)
			imclass.setClassBackground(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_ROLE_ID);
		if (idx != -1)
			imclass.setRoleId(cursor.getInt(idx));

		idx = cursor.getColumnIndex(COLUMN_IS_OPEN_CLASS);
		// Only 1 maps to true; 0 or any other value gives false.
		if (idx != -1)
			imclass.setIsOpenClass(cursor.getInt(idx) == 1);

		idx = cursor.getColumnIndex(COLUMN_CLASS_AVATAR);
		if (idx != -1)
			imclass.setClassAvatar(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_SHOW_NAME);
		if (idx != -1)
			imclass.setShowName(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_SCHOOL_NAME);
		if (idx != -1)
			imclass.setSchoolName(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_CLASS_TYPE);
		// Class type integer restored.
		if (idx != -1)
			imclass.setClassType(cursor.getInt(idx));

		idx = cursor.getColumnIndex(COLUMN_IS_VERIFY);
		// Same rule as isOpenClass: only 1 is true.
		if (idx != -1)
			imclass.setVerify(cursor.getInt(idx) == 1);

		idx = cursor.getColumnIndex(COLUMN_MODULES);
		if (idx != -1)
			imclass.setModules(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_CLASS_NAME);
		if (idx != -1) {
			String className = cursor.getString(idx);
			// class_name was added by ALTER, so older rows can hold NULL there; it becomes ""
			// here, while the other text fields pass null through.
			imclass.setClassName(className == null ? "" : className);
		}

		idx = cursor.getColumnIndex(COLUMN_USER_NAME);
		if (idx != -1)
			imclass.setUserName(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_TAGS);
		if (idx != -1)
			imclass.setTags(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_JOIN_CONFIRM_TYPE);
		// Integer join confirmation type restored.
		if (idx != -1)
			imclass.setJoinConfirmType(cursor.getInt(idx));

		idx = cursor.getColumnIndex(COLUMN_LIST_HASH_CODE);
		if (idx != -1)
			imclass.setContactHashCode(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_LAST_SYNC_TIME);
		// Read as a long to match the long stored by toContentValues.
		if (idx != -1)
			imclass.setLastSyncTime(cursor.getLong(idx));
		// Never null; a row without matching columns gives a default IMClass.
		return imclass;
	}


}
