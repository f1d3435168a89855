/*
 * Holds the SQLite schema for notices and maps Notice objects to and from its rows.
 * toContentValues builds insert values and tags each row with the current user id from UserPrefs.
 * fromCursor rebuilds a Notice from the cursor's current row, reading only the columns present in
 * its projection.
 */
package com.sytalor.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.sytalor.im.model.Notice;
import com.sytalor.im.util.UserPrefs;

public class NoticeTable implements BaseColumns{
	public static final String TABLE_NAME = "notice";
	
	//Columns names
	public static final String TITLE = "notice_title";
	public static final String AVATAR = "notice_avatar";
	public static final String CONTENT = "notice_content";
	public static final String FROM = "notice_from";
	public static final String TO = "notice_to";
	public static final String NOTICE_TYPE = "notice_type";
	/**
	 * Integer column, written from getNoticeTime and read back with getLong.
	 */
	public static final String NOTICE_TIME = "notice_time";
	//客户端拥有者的id，用来区分不同用户
	public static final String OWNER_ID = "owner_id";
	
	/**
	 * The table is created only when absent, so changing this statement has no effect on an
	 * existing database until dropTable runs first.
	 */
	public static void createTable(SQLiteDatabase db) {
        String sql = "create table if not exists " + TABLE_NAME + " ("
                + _ID + " integer not null primary key autoincrement,"
                + NOTICE_TYPE + " integer,"
                + TITLE + " text,"
                + AVATAR + " text,"
                + CONTENT + " text,"
                + FROM + " text,"
                + TO + " text,"
                + OWNER_ID + " text,"
                + NOTICE_TIME + " integer"
                + ")";
        db.execSQL(sql);
    }
    
    /**
     * Removes the table and every stored notice, and does nothing when the table is absent.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
    }
    
    /**
     * _id is left out so that SQLite assigns it with autoincrement. owner_id is taken from
     * UserPrefs when this runs, not from the notice.
     */
    public static ContentValues toContentValues(Notice notice)
    {
    	ContentValues values = new ContentValues();
    	values.put(AVATAR, notice.getAvatar());
    	values.put(TITLE, notice.getTitle());
    	values.put(CONTENT, notice.getContent());
    	values.put(TO, notice.getTo());
    	values.put(FROM, notice.getFrom());
    	values.put(NOTICE_TYPE, notice.getNoticeType());
    	values.put(NOTICE_TIME, notice.getNoticeTime());
		values.put(OWNER_ID, UserPrefs.getUserId());
    	return values;
    }
    
    /**
     * The cursor must be on a valid row. Any column missing from the projection returns index -1,
     * so its setter is skipped and the Notice keeps its default. owner_id is stored but not copied
     * into the Notice here.
     */
    public static Notice fromCursor(Cursor cursor)
    {
    	Notice notice = new Notice();
    	int _ID_index = cursor.getColumnIndex(_ID);
		if (_ID_index != -1) {
    		notice.setId(cursor.getLong(_ID_index));
    	}
    	int TITLE_index = cursor.getColumnIndex(TITLE);
    	if(TITLE_index != -1)
    	{
    		notice.setTitle(cursor.getString(TITLE_index));
    	}
    	int AVATAR_index = cursor.getColumnIndex(AVATAR);
    	if(AVATAR_index != -1)
    	{
    		notice.setAvatar(cursor.getString(AVATAR_index));
    	}
    	int CONTENT_index = cursor.getColumnIndex(CONTENT);
    	if(CONTENT_index != -1)
    	{
    		notice.setContent(cursor.getString(CONTENT_index));
    	}

    	int TO_index = cursor.getColumnIndex(TO);
    	if(TO_index != -1)
    	{
    		notice.setTo(cursor.getString(TO_index));
    	}
    	
    	int FROM_index = cursor.getColumnIndex(FROM);
    	if(FROM_index != -1)
    	{
    		notice.setFrom(cursor.getString(FROM_index));
    	}
    	int NOTICE_TYPE_index = cursor.getColumnIndex(NOTICE_TYPE);
    	if(NOTICE_TYPE_index != -1)
    	{
    		notice.setNoticeType(cursor.getInt(NOTICE_TYPE_index));
    	}
    	int NOTICE_TIME_index = cursor.getColumnIndex(NOTICE_TIME);
    	if(NOTICE_TIME_index != -1)
    	{
    		notice.setNoticeTime(cursor.getLong(NOTICE_TIME_index));
    	}
    	return notice;
    }
}
