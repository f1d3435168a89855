/*
 * Persists UploadClassStateItem objects as one JSON string per row, tagged with the current user
 * id from UserPrefs. toContentValues serializes an item with toJsonString, and fromCursor parses
 * it back and attaches the row's _id.
 */
package com.sytalor.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.util.UserPrefs;

public class UploadClassStateTable implements BaseColumns{
	public final static String TABLE_NAME = "upload_class_state";
	public final static String JSON_STRING = "json_string";
	public final static String OWNER_ID = "owner_id";
	
	public static void createTable(SQLiteDatabase db){
		String sql = "create table if not exists " +
				TABLE_NAME + " ("+
				_ID + " integer PRIMARY KEY AUTOINCREMENT,"+
				OWNER_ID+" text,"+
				JSON_STRING + " text" +
				")";
		db.execSQL(sql);
	}
	
	public static void dropTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
	}
	
	public static ContentValues toContentValues(UploadClassStateItem item){
		ContentValues values = new ContentValues();
		values.put(JSON_STRING, item.toJsonString());
		values.put(OWNER_ID, UserPrefs.getUserId());
		return values;
	}
	
	/**
	 * Returns null when the json_string column is absent from the projection or when parsing
	 * yields null. If _id is not selected, the item gets id 0. The id is set after parsing, so the
	 * row key replaces any id the parse set.
	 */
	public static UploadClassStateItem fromCursor(Cursor cursor){
		UploadClassStateItem item = null;
		long id = 0;
		int _id_index = cursor.getColumnIndex(_ID);
		if(_id_index != -1){
			id = cursor.getLong(_id_index);
		}
		int json_string_index = cursor.getColumnIndex(JSON_STRING);
		if(json_string_index != -1){
			item = UploadClassStateItem.parseUploadClassStateItemFromDB(cursor.getString(json_string_index));
		}
		if(item != null){
			item.setId(id);
		}
		return item;
	}
}
