/*
 * Static facade that forwards each call unchanged to UploadClassStateDao. Results are the same as
 * the DAO's: findById and findAll may return null, and lookups, updates and deletes are limited to
 * rows owned by the UserPrefs user id.
 */
package com.sytalor.im.connection;

import com.sytalor.im.model.UploadClassStateItem;

import java.util.ArrayList;

public class UploadClassStateRepository {

	public static long insert(UploadClassStateItem item) {
		return UploadClassStateDao.insert(item);
	}

	public static int delete(String id) {
		return UploadClassStateDao.delete(id);
	}

	public static void clear() {
		UploadClassStateDao.clear();
	}

	public static UploadClassStateItem findById(String id) {
		return UploadClassStateDao.findById(id);
	}

	public static boolean exists(UploadClassStateItem item) {
		return UploadClassStateDao.exists(item);
	}

	public static int update(UploadClassStateItem item) {
		return UploadClassStateDao.update(item);
	}

	public static ArrayList<UploadClassStateItem> findAll() {
		return UploadClassStateDao.findAll();
	}

}
