/*
 * Reads and writes rows of the upload_class_state table for the current user, whose id comes from
 * UserPrefs. Lookups, updates and deletes match on both _id and owner_id. findAll matches owner_id
 * alone, and clear has no owner filter. Writes go through SqlHelper. Reads lock on
 * DatabaseHelper.class, fetch the shared database and map rows with
 * UploadClassStateTable.fromCursor.
 */
package com.sytalor.im.connection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytalor.im.database.DatabaseHelper;
import com.sytalor.im.database.UploadClassStateTable;
import com.sytalor.im.db.SqlHelper;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

public class UploadClassStateDao {

	public static long insert(UploadClassStateItem item) {
		ContentValues cv = UploadClassStateTable.toContentValues(item);
		return SqlHelper.insertRow("upload_class_state",
				cv);
	}

	/**
	 * Returns the number of rows removed. It is 0 when the id belongs to another owner or does not
	 * exist.
	 */
	public static int delete(String classId) {
		return SqlHelper.deleteRows(
				"upload_class_state",
				"_id = ? AND owner_id = ? ", new String[] {
						classId, UserPrefs.getUserId() });

	}

	public static void clear() {
		SqlHelper
				.clearTableAndResetSequence("upload_class_state");
	}

	/**
	 * Returns null when the database is unavailable or nothing matches. If several rows match,
	 * only the first is read.
	 */
	public static UploadClassStateItem findById(String id) {
		UploadClassStateItem item = null;
		String selection = "_id = ? AND owner_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(id),
				String.valueOf(UserPrefs.getUserId()) };
		// Holding the class lock serializes this read with other code that locks
		// DatabaseHelper.class.
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if (db != null) {
				Cursor cursor = db.query(
						"upload_class_state", null,
						selection, selectionArgs, null, null, null, null);
				if (cursor.moveToNext()) {
					item = UploadClassStateTable.fromCursor(cursor);
				}
				cursor.close();
			}
		}
		return item;
	}

	public static boolean exists(UploadClassStateItem item) {
		boolean exists = false;
		String selection = "_id = ? AND owner_id = ?";
		String[] selectionArgs = new String[] {
				String.valueOf(item.getId()),
				String.valueOf(UserPrefs.getUserId()) };
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if (db != null) {
				// Only _id is selected, since the answer depends on the row count alone.
				Cursor cursor = db.query(
						"upload_class_state",
						new String[] { "_id" }, selection,
						selectionArgs, null, null, null, null);
				exists = cursor.getCount() > 0;
				cursor.close();
			}
		}
		return exists;
	}

	/**
	 * Returns the number of rows changed. A result of 0 means no row exists for this id and owner.
	 */
	public static int update(UploadClassStateItem item) {

		String selection = "_id = ? AND owner_id = ?";
		String[] selectionArgs = new String[] {
				String.valueOf(item.getId()),
				String.valueOf(UserPrefs.getUserId()) };
		return SqlHelper.updateRows(
				"upload_class_state",
				UploadClassStateTable.toContentValues(item), selection,
				selectionArgs);
	}

	/**
	 * Returns null rather than an empty list when there are no rows or no database. Rows are
	 * ordered by ascending _id.
	 */
	public static ArrayList<UploadClassStateItem> findAll() {
		ArrayList<UploadClassStateItem> items = null;
		String selection = "owner_id = ?";
		String[] selectionArgs = new String[] { String.valueOf(UserPrefs
				.getUserId()) };
		synchronized (DatabaseHelper.class) {
			SQLiteDatabase db = DatabaseHelper.getDatabase();
			if (db != null) {
				Cursor cursor = db.query(
						"upload_class_state", null,
						selection, selectionArgs, null, null, "_id asc ", null);
				int count = cursor.getCount();
				if (count > 0) {
					// Presized to the cursor count to avoid regrowth while filling.
					items = new ArrayList<UploadClassStateItem>(count);
					while (cursor.moveToNext()) {
						items.add(UploadClassStateTable.fromCursor(cursor));
					}
				}
				cursor.close();
			}
		}
		return items;
	}

}
