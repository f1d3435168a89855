/*
 * Base for the app's fragments: it caches the system NotificationManager in onCreate and, on each
 * resume, cancels notification id 2, plus id 1 when the fragment is a RecentFragment.
 */
package com.sytalor.im.classes;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

	private NotificationManager notificationManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is non-null here because onCreate runs after the fragment is attached.
		notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE); 
	}

	@Override
	public void onResume() {
		super.onResume();
		// 取消通知
		if (this instanceof RecentFragment) {
			notificationManager.cancel(1);
		}
		notificationManager.cancel(2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
}
