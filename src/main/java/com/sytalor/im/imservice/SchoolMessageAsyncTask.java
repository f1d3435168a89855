/*
 * Runs background syncs on the ConcurrentIntentService pool, chosen by the sync_type_key extra. A
 * school sync refreshes the class list, then queues a contact sync for each normal class; a class
 * sync refreshes one class. A static set of class ids and the allSyncing flag keep work from being
 * queued twice while it is still running.
 */
package com.sytalor.im.imservice;

import android.content.Intent;
import android.os.IBinder;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SchoolMessageAsyncTask extends ConcurrentIntentService {

	public static final String SYNC_TYPE_KEY = "sync_type_key";

	public static final int SYNC_TYPE_SCHOOL = 0x1;
	public static final int SYNC_TYPE_CLASS = 0x2;
	private static Set<String> syncingClassIds = Collections.synchronizedSet(new HashSet<String>());
	static boolean allSyncing = false;

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null)
			return super.onStartCommand(null, flags, startId);

		// A missing or unknown type, read as -1, reaches the default branch and does nothing.
		int syncType = intent.getIntExtra(SYNC_TYPE_KEY, -1);
		switch (syncType) {
		
		case SYNC_TYPE_SCHOOL:
			if(!allSyncing){
				allSyncing = true;
				this.execute(new AllClassesSyncTask());
			}
			break;
			
		case SYNC_TYPE_CLASS:
			String classId = intent.getStringExtra("classId");
			String contactHashCode = intent.getStringExtra("hashCode");
			// An id stays in the set from queuing until its ClassSyncTask finishes, so repeated
			// requests for that class in between are dropped.
			if (!syncingClassIds .contains(classId)) {
				syncingClassIds.add(classId);
				this.execute(new ClassSyncTask(classId, contactHashCode));
			}

			break;

		default:
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	public class AllClassesSyncTask extends Task {
		@Override
		protected void performWork(){
			if (NetworkUtil.isNetworkAvailable()) {
				if (ClassApi.syncClassList()) {
					// 通知群列表更新
					ActivityNavigator.broadcastClassListSync();
				}
				for (IMClass c : ImDao.getNormalClasses()) {
					String classId = c.getClassId();
					String contactHashCode = c.getContactHashCode();
					if (!syncingClassIds.contains(classId)) {
						syncingClassIds.add(classId);
						// Queued from inside performWork(), so the running-task count rises before
						// this task decrements it, and the service does not stop until the class
						// syncs finish.
						execute(new ClassSyncTask(classId, contactHashCode));
					}
				}
				
			}
			// Cleared whether or not the network was up, so a later school sync can start.
			allSyncing = false;
		}
		
	}
	public class ClassSyncTask extends Task {

		private String classId;
		private String contactHashCode;

		public ClassSyncTask(String classId, String contactHashCode) {
			this.classId = classId;
			this.contactHashCode = contactHashCode;
		}

		@Override
		protected void performWork() {
			if (NetworkUtil.isNetworkAvailable()) {
				if (ClassApi.syncContacts(classId, contactHashCode)) {
					// 通知群里面的成员和分组结构更新
					ActivityNavigator.broadcastContactsListSync(classId);
				}
			}
			syncingClassIds.remove(classId);
		}
	}

	@Override
	public void onHandleWork() {
	}
}
