/*
 * Opens the "parent_meeting" SQLite database at schema version 7 and shares one writable
 * connection. onCreate builds every table from each table class's createTable, and onUpgrade adds
 * columns and tables for installs older than each version threshold. The synchronized static
 * getDatabase and closeDatabase open, reopen and close the shared instance.
 */
package com.sytalor.im.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytalor.im.base.App;
import com.sytalor.im.util.UserPrefs;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Shared connection, replaced by getDatabase whenever it is null or closed.
	 */
	public static SQLiteDatabase instance = null;

	/**
	 * Database file name; changing it would start a new, empty database.
	 */
	private static final String DB_NAME = "parent_meeting";

	// NOTE: Android IM 数据库版本
	// 版本更新的事项:1.增加升级数据表，2.DB_VERSION+1
    private static final int DB_VERSION = 7;

	public DatabaseHelper(Context context) {
		/**
		 * DO NOT USE CursorFactory
		 */
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets the full current schema here and onUpgrade is not run.
		MessageTable.createTable(db);
		NoticeTable.createTable(db);
		UserTable.createTable(db);
		ClassTable.createTable(db);
		ChatRoomTable.createTable(db);
		BroadUserTable.createTable(db);
		RegionTable.createTable(db);
		OrgTable.createTable(db);
		TeacherTempTalkTable.createTable(db);
        UploadClassStateTable.createTable(db);
	}

	/**
	 * Upgrade database when version is changed.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The thresholds are cumulative: upgrading from 3 to 7 runs the <4, both <5, the <6 and
		// the <7 blocks in that order.
		if (oldVersion < 2) {
			// Run through execSafely, so an error such as adding a column that already exists is
			// ignored and the upgrade continues.
			execSafely(db, "ALTER TABLE users ADD COLUMN is_fav integer");

			// 群聊表增加接收公告字段
			execSafely(db, "ALTER TABLE chat_room ADD COLUMN notice_content text");
			// Matches the is_gag column that ChatRoomTable.createTable defines for new installs.
			execSafely(db, "ALTER TABLE chat_room ADD COLUMN is_gag integer");

			// 班级表增加 is_verify 和 modules 字段
			execSafely(db, "ALTER TABLE classes ADD COLUMN is_verify integer");
			execSafely(db, "ALTER TABLE classes ADD COLUMN modules text");

			// 增加是否在此群组内禁言字段
			execSafely(db, "ALTER TABLE users ADD COLUMN is_gag integer");

			// 强制通讯录同步
			UserPrefs.putBooleanPref("contacts_need_sync_force",true);

			/**
			 * 消息表增加 noticeType 和 class_id
			 */
			execSafely(db, "ALTER TABLE message ADD COLUMN noticeType integer");
			execSafely(db, "ALTER TABLE message ADD COLUMN class_id text");

		}

		if (oldVersion < 3) {
			/**
			 * 用户增加开启和关闭消息推送功能
			 */
			execSafely(db, "ALTER TABLE users ADD COLUMN is_notify integer default 1 ");

			/**
			 * 用户增加是否屏蔽功能
			 */
			execSafely(db, "ALTER TABLE users ADD COLUMN is_blocked integer");
		}
		if (oldVersion < 4) {
			/**
			 * 班级表名称
			 */
			execSafely(db, "ALTER TABLE classes ADD COLUMN class_name text ");

			/**
			 * 班级表老师名称
			 */
			execSafely(db, "ALTER TABLE classes ADD COLUMN user_name text ");

			/**
			 * 班级表标签
			 */
			execSafely(db, "ALTER TABLE classes ADD COLUMN tags text ");

			/**
			 * 班级表加入方式
			 */
			execSafely(db, "ALTER TABLE classes ADD COLUMN join_confirm_type integer ");

			/**
			 * 用户表
			 */
			execSafely(db, "ALTER TABLE users ADD COLUMN user_name text ");

			execSafely(db, "ALTER TABLE users ADD COLUMN tags text ");

			execSafely(db, "ALTER TABLE users ADD COLUMN is_chat_switch_on integer ");

			execSafely(db, "ALTER TABLE users ADD COLUMN allow_to_chat_week text ");

			execSafely(db, "ALTER TABLE users ADD COLUMN start_chat_time text ");

			execSafely(db, "ALTER TABLE users ADD COLUMN end_chat_time text ");

			// The table is created with "if not exists", so it can be called again.
			TeacherTempTalkTable.createTable(db);
		}
		if (oldVersion < 5)
		{
			/**
			 * 用户表昵称拼音
			 */
			execSafely(db, "ALTER TABLE users ADD COLUMN user_name_pin_yin text ");
		}
		if (oldVersion < 5)
		{
			/**
			 * 班级表班级类型列
			 */
			execSafely(db, "ALTER TABLE classes ADD COLUMN class_type integer ");
		}
		if(oldVersion < 6){
            // New table added for installs older than version 6.
            UploadClassStateTable.createTable(db);
        }
		if (oldVersion < 7){
        	/**
			 * 班级表是否公开班级
        	 */
			execSafely(db, "ALTER TABLE classes ADD COLUMN isOpenClass integer ");
			/**
			 * 广播用户名称编码
			 */
			execSafely(db, "ALTER TABLE broad_user ADD COLUMN name_code text ");
			/**
			 * 是否关注
			 */
			execSafely(db, "ALTER TABLE broad_user ADD COLUMN is_attention integer ");
		}
	}

    /**
     * 安全的执行脚本
     * @param db 数据库
     * @param sql sql 语句
     */
	private void execSafely(SQLiteDatabase db, String sql) {
		// Any exception from the statement is swallowed, so a failed ALTER leaves the column
		// missing without stopping the upgrade.
		try {
			db.execSQL(sql);
		} catch (Exception ignored) {
		}
	}

	/**
	 * 返回共享的可写数据库，已关闭时重新打开
	 * 
	 * @return database
	 */
	public synchronized static SQLiteDatabase getDatabase() {
		// Lazily opens the connection, and reopens it if someone closed it.
		if (instance == null || !instance.isOpen()) {
			// Uses the application from App.getInstance, so it must run after the application
			// object exists.
			instance = new DatabaseHelper(App.getInstance()).getWritableDatabase();
		}
		return instance;
	}

	public synchronized static boolean closeDatabase() {
		boolean result;
		if (instance != null) {
			// Skips closing while other threads hold the database lock; the result then reports
			// false.
			if (instance.isOpen() && !instance.isDbLockedByOtherThreads()) {
				instance.close();
			}
			// true only when the connection is now closed.
			result = instance.isOpen() ? false : true;
		} else {
			// Nothing was ever opened, which counts as closed.
			result = true;
		}
		return result;
	}
}
