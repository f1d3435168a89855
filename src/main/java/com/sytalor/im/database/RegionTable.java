/*
 * Holds the column names of the region table and the statements that create and drop it, with no
 * conversion to or from objects.
 */
package com.sytalor.im.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class RegionTable implements BaseColumns{
	public static final String TABLE_NAME = "region";
	public static final String REGION_ID = "region_id";
	public static final String PARENT_ID = "parent_id";
	public static final String REGION_NAME = "region_name";
	public static final String REGION_TYPE = "region_type";
	public static final String AGENCY_ID = "agency_id";
	
	public static void createTable(SQLiteDatabase db) {
		// Only _id is a key; region_id and parent_id are plain integers with no uniqueness or
		// foreign key rule.
		String sql = "create table if not exists " + TABLE_NAME + " ("
				+ _ID + " integer not null primary key autoincrement,"
				+ REGION_ID + " integer,"
				+ PARENT_ID + " integer,"
				+ REGION_NAME + " text,"
				+ REGION_TYPE + " integer,"
				+ AGENCY_ID + " integer"
				+ ")";
		db.execSQL(sql);
	}
	
	public static void dropTable(SQLiteDatabase db) {
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}
}
