/*
 * Defines the SQLite schema for the org table as a set of column names plus create and drop
 * statements; no row mapping lives here.
 */
package com.sytalor.im.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class OrgTable implements BaseColumns {
	public static final String TABLE_NAME = "org";
	public static final String ORG_ID = "org_id";
	public static final String SHORT_NAME = "short_name";
	public static final String FULL_NAME = "full_name";
	public static final String PARENT_ID = "parent_id";
	public static final String REGION_ID = "region_id";
	public static final String TYPE = "type";
	
	public static void createTable(SQLiteDatabase db) {
		// _id is the local autoincrement key, and org_id carries no unique constraint, so the same
		// org_id can appear in more than one row.
		String sql = "create table if not exists " + TABLE_NAME + " ("
				+ _ID + " integer not null primary key autoincrement,"
				+ ORG_ID + " integer,"
				+ SHORT_NAME + " text,"
				+ FULL_NAME + " text,"
				+ PARENT_ID + " integer,"
				+ REGION_ID + " integer,"
				+ TYPE + " text"
				+ ")";
		db.execSQL(sql);
	}
	
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
}
