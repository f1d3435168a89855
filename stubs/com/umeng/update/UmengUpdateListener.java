// Stand-in for com.umeng.update.UmengUpdateListener of the Umeng update SDK.
package com.umeng.update;

/**
 * Stand-in for Umeng update's UmengUpdateListener (com.umeng.update), which no registry serves.
 * The status is 0 = update, 1 = no update, 2 = no Wi-Fi, 3 = timeout.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
