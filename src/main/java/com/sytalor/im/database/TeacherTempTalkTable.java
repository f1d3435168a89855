/*
 * Defines a table that stores one temp_talk_time integer per pair of class id and user id, along
 * with its create and drop statements.
 */
package com.sytalor.im.database;

import android.database.sqlite.SQLiteDatabase;

public class TeacherTempTalkTable {
	public final static String TABLE_NAME = "teacher_temp_talk_time";
	public final static String CLASS_ID = "class_id";
	public final static String USER_ID = "user_id";
	public final static String TEMP_TALK_TIME = "temp_talk_time";
	public static void createTable(SQLiteDatabase db){
		// The composite key keeps one row per class and user pair; there is no _id column.
		String sql = "create table if not exists " +
				TABLE_NAME + " ("+
				CLASS_ID + " text,"+
				USER_ID+" text,"+
				TEMP_TALK_TIME + " integer," +
				"primary key("+CLASS_ID+","+USER_ID+")"
				+")";
		db.execSQL(sql);
	}
	
	public static void dropTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
	}
}
