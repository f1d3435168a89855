package com.sytalor.im.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.model.ChatRoom;

/**
 * Column names and SQL for chat_room, plus conversion to and from ChatRoom. notice_content and
 * is_gag reach older databases through the version 2 ALTER statements.
 */
public class ChatRoomTable {

	public static final String TABLE_NAME = "chat_room";

	public static final String COLUMN_CLASS_ID = "class_id";
	
	public static final String COLUMN_ROOM_ID = "room_id";

	public static final String COLUMN_ROOM_NAME = "room_name";

	public static final String COLUMN_USER_LIST = "user_list";

	public static final String COLUMN_IS_NOTIFY = "is_notify";
	
	public static final String COLUMN_NOTICE_CONTENT = "notice_content";

	public static final String COLUMN_IS_GAG = "is_gag";
	

	// @formatter:off
	/**
	 * Chatroom table Schema: <br/>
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
	 * <td>Room ID</td>
	 * <td>ROOM_ID</td>
	 * <td>text</td>
	 * <td>Y</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Name</td>
	 * <td>ROOM_NAME</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>User list</td>
	 * <td>USER_LIST</td>
	 * <td>text</td>
	 * <td>N</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>Is Notify ?</td>
	 * <td>IS_NOTIFY</td>
	 * <td>int</td>
	 * <td>N</td>
	 * </tr>
	 *
	 * <tr>
	 * <td>Notice Content</td>
	 * <td>NOTICE_CONTENT</td>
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
	 * Create Chatroom table
	 * 
	 * @param db
	 */
	public static void createTable(SQLiteDatabase db) {

		// Composite key (class_id, room_id): the same room under two classes is stored as two
		// rows.
		String sql = "create table if not exists " + TABLE_NAME + " ("

		+ COLUMN_CLASS_ID + " text,"

		+ COLUMN_ROOM_ID + " text,"

		+ COLUMN_ROOM_NAME + " text,"

		+ COLUMN_USER_LIST + " text,"

		+ COLUMN_IS_NOTIFY + " integer,"

		+ COLUMN_NOTICE_CONTENT + " text,"

		+ COLUMN_IS_GAG + " integer, primary key(" + COLUMN_CLASS_ID + "," + COLUMN_ROOM_ID

		+ ")" + ")";

		db.execSQL(sql);
	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	}

	/**
	 * convert to content values
	 * 
	 * @param chatroom
	 * @return values
	 */
	public static ContentValues toContentValues(ChatRoom chatroom) {
		final ContentValues values = new ContentValues();

		values.put(COLUMN_CLASS_ID, chatroom.getClassId());
		values.put(COLUMN_ROOM_ID, chatroom.getRoomId());
		values.put(COLUMN_ROOM_NAME, chatroom.getRoomName());
		values.put(COLUMN_USER_LIST, chatroom.getUserList());
		// Inverted encoding: 0 means notifications on and 1 means off. fromCursor reads 0 as true,
		// so both sides must change together.
		values.put(COLUMN_IS_NOTIFY, chatroom.isNotify() ? 0 : 1);
		values.put(COLUMN_NOTICE_CONTENT,chatroom.getNotice());
		// is_gag uses the plain encoding, 1 for true and 0 for false.
		values.put(COLUMN_IS_GAG,chatroom.isGag() ? 1 : 0);

		return values;
	}

	/**
	 * convert from cursor
	 * 
	 * @param cursor
	 * @return ChatRoom
	 */
	public static ChatRoom fromCursor(Cursor cursor) {
		// Columns missing from the cursor are skipped and keep the defaults of a new ChatRoom.
		ChatRoom chatroom = new ChatRoom();

		int idx = cursor.getColumnIndex(COLUMN_CLASS_ID);
		if (idx != -1)
			chatroom.setClassId(cursor.getString(idx));
		
		idx = cursor.getColumnIndex(COLUMN_ROOM_ID);
		if (idx != -1)
			chatroom.setRoomId(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_ROOM_NAME);
		if (idx != -1)
			chatroom.setRoomName(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_USER_LIST);
		if (idx != -1)
			chatroom.setUserList(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_IS_NOTIFY);
		if (idx != -1)
			chatroom.setNotify(cursor.getInt(idx) == 0);

		idx = cursor.getColumnIndex(COLUMN_NOTICE_CONTENT);
		if (idx != -1)
			chatroom.setNotice(cursor.getString(idx));

		idx = cursor.getColumnIndex(COLUMN_IS_GAG);
		// Any value other than 1 reads as not gagged.
		if (idx != -1)
			chatroom.setGag(cursor.getInt(idx) == 1);
		return chatroom;
	}

}
