/*
 * Lists the user's classes, loaded from the local database by ClassLoadTask, whose result comes
 * back on the main thread to updateAdapter. Loads start from onResume() and from
 * ClassListReceiver, which is registered in onCreateView() and unregistered in onDestroyView().
 * After the activity is created, showGuide() either shows a one-time guide overlay, later hidden
 * by GuideDismissListener, or keeps it hidden. onResume() also consumes App.pendingScanText and
 * posts a ShareTextRunnable to open the scan result.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ClassListAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Shows the user's classes. The list reloads on every onResume() call and whenever a class-list
 * sync broadcast arrives.
 */
public class ClassTabFragment extends BaseFragment implements View.OnClickListener{
	private View                         fragmentView;
	/**
	 * Replaced by each finished ClassLoadTask and handed to the adapter; null until the first load
	 * finishes.
	 */
	private ArrayList<IMClass>            classes;
	private ListView                     classList;
	/**
	 * Package-visible so GuideDismissListener can hide it.
	 */
	ViewStub                             guideLayer;
	ClassListReceiver                    classListReceiver;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once per fragment instance, not on each view recreation.
		ActivityNavigator.startSchoolMessageSync();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.new_classes_fragment, container, false);
		if (fragmentView != null) {
			classList = (ListView) fragmentView.findViewById(R.id.class_list);
			guideLayer = (ViewStub) fragmentView.findViewById(R.id.guide_layer);
		}
		
		classListReceiver = new ClassListReceiver();
		// Registered here and unregistered in onDestroyView(). The action string must match the one
		// ClassListReceiver checks.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(classListReceiver, new IntentFilter("com.sytalor.im.sync.class_list"));
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showGuide();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadClasses();
		
		// App.pendingScanText is used once. It is cleared before posting, so a later onResume() call
		// does not open the scan result again. The screen opens after 800 ms.
		if (!TextUtils.isEmpty(App.pendingScanText)) {
			final String text = App.pendingScanText;
			App.pendingScanText = null;
			// The Handler binds to the calling thread's looper, here the main thread, so the
			// runnable runs there.
			new Handler().postDelayed(new ShareTextRunnable(this, text), 800);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (classes != null) {
			// Empties the last loaded list; the next load assigns a new list rather than refilling
			// this one.
			classes.clear();
		}
		// Must be the same receiver instance registered in onCreateView().
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(classListReceiver);
	}

	void loadClasses() {
		// Runs ImDao.getAllClasses off the main thread. The task holds only a weak
		// reference, so it does not keep a detached fragment alive.
		TaskExecutor.execute(new ClassLoadTask(this), new String[0]);
	}

	/**
	 * Runs on the main thread. The first call builds an adapter over classes; later calls give the
	 * existing adapter the new list and notify it. setAdapter runs in both cases.
	 */
	private void updateAdapter() {
		ClassListAdapter adapter = (ClassListAdapter) classList.getAdapter();
		if (adapter == null) {
			adapter = new ClassListAdapter((BaseActivity) getActivity(), classes);
		} else {
			adapter.setClasses(classes);
			adapter.notifyDataSetChanged();
		}
		classList.setAdapter(adapter);
	}
	
	void showGuide() {
		if (!UserPrefs.getBooleanPref("class_guide")) {
			
			// getView() is set once onCreateView() has returned, which is before
			// onActivityCreated() calls this.
			View view = getView();
			if (view != null) {
				// Making the ViewStub visible inflates its layout, so guide_view can only be found
				// after this call.
				guideLayer.setVisibility(View.VISIBLE);
				View guideView = view.findViewById(R.id.guide_view);
				ImageView imageView = (ImageView) guideView.findViewById(R.id.guide_image);
				
				if (App.isTeacher){
					imageView.setImageResource(R.drawable.guide_teacher_banji);
				} else {
					imageView.setImageResource(R.drawable.guide_other_banji);
				}

				// On Android even a null listener marks the view clickable, so taps on the overlay
				// are consumed instead of reaching the list below; only the image dismisses it.
				guideView.setOnClickListener(null);
				imageView.setOnClickListener(new GuideDismissListener(this));
			}
		} else {
			guideLayer.setVisibility(View.GONE);
		}
	}
	

	
	/**
	 * Loads all classes in the background. The result is applied only if the fragment still exists
	 * and isAdded() is true.
	 */
	static class ClassLoadTask extends AsyncTask<String, Void, ArrayList<IMClass> > {
		private WeakReference<ClassTabFragment> fragmentRef;

		public ClassLoadTask(ClassTabFragment fragment) {
			fragmentRef = new WeakReference<ClassTabFragment>(fragment);
		}

		protected ArrayList<IMClass> fetchClasses(String... params) {
			return ImDao.getAllClasses();
		}

		@Override
		protected void onPreExecute() {

		}

		protected void onClassesLoaded(ArrayList<IMClass> classes) {
			ClassTabFragment fragment = fragmentRef.get();
			// An empty result is applied too, leaving the list with no rows; ContactsPagerFragment
			// skips empty results instead.
			if (fragment != null && classes.size() >= 0 && fragment.isAdded()) {
				fragment.classes = classes;
				fragment.updateAdapter();
			}
		}

		@Override
		protected ArrayList<IMClass> doInBackground(String... params) {
			return fetchClasses(params);
		}

		@Override
		protected void onPostExecute(ArrayList<IMClass> result) {
			onClassesLoaded(result);
		}

	}
	
	/**
	 * Inner class, so each matching broadcast reloads through the owning fragment's loadClasses().
	 */
	class ClassListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sytalor.im.sync.class_list".equals(action)) {
				loadClasses();
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 105 with RESULT_OK, reads EXTRA_TEXT from the result and opens it with
		// openScanClassResult, as onResume() does for App.pendingScanText.
		if (requestCode == 105) {
			if (resultCode == Activity.RESULT_OK) {
				String text = data.getStringExtra(Intent.EXTRA_TEXT);
				ActivityNavigator.openScanClassResult(getActivity(), text);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
		
	}
	
}
