/*
 * Hosts one ContactsFragment page per class in a ViewPager, with an icon indicator and a title
 * showing the current class name. Classes come from the local database through PagerLoadTask,
 * whose main-thread result feeds setupPager; a class-list sync broadcast reloads them outside
 * create-chat mode. The create-chat and share settings from the arguments pass to every page
 * through ShareFragmentPagerAdapter, and activity results are forwarded to the current page.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ShareFragmentPagerAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.pageindicator.IconPageIndicator;
import com.sytalor.im.sdk.image3.TaskExecutor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactsPagerFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private ViewPager                         pager;
	private IconPageIndicator            indicator;
	private ArrayList<IMClass>            classes;
	private TextView                     classNameView;
	private ShareFragmentPagerAdapter     pagerAdapter;
	PagerReceiver receiver;
	private boolean                       isCreateChat = false;
	private ShareItem                    shareItem;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Arguments are optional here; without them the fragment browses with isCreateChat false
		// and no share item.
		if (args != null) {
			isCreateChat = args.getBoolean("isCreateChat");
			shareItem = (ShareItem) args.getSerializable("share_item");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.contacts, container, false);
		if (fragmentView != null) {
			View back = fragmentView.findViewById(R.id.back_layout);
			classNameView = (TextView) fragmentView.findViewById(R.id.class_name);
			pager = (ViewPager) fragmentView.findViewById(R.id.contacts_pager);
			indicator = (IconPageIndicator) fragmentView.findViewById(R.id.indicator);

            // In create-chat or share mode the back area shows the cancel label and leaves the
            // screen; in browsing it is hidden.
            if (isCreateChat || shareItem != null) {
                ((TextView) fragmentView.findViewById(R.id.subtitle)).setText(R.string.cancel);
                back.setOnClickListener(this);
            } else {
                back.setVisibility(View.GONE);
            }
		}
		
		receiver = new PagerReceiver();
		// Paired with the unregister in onDestroyView().
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.sytalor.im.sync.class_list"));
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load runs here; later ones come from PagerReceiver.
		loadClasses();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (pagerAdapter != null) {
			// Results go only to the page at pager.getCurrentItem(). Nothing happens before the first load has
			// set the adapter.
			ContactsFragment fragment = pagerAdapter.getFragment(pager.getCurrentItem());
			if (fragment != null) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	}

	void loadClasses() {
		TaskExecutor.execute(new PagerLoadTask(this), new String[0]);
	}

	static class PagerLoadTask extends AsyncTask<String, Void, ArrayList<IMClass>> {
		private WeakReference<ContactsPagerFragment> fragmentRef;

		public PagerLoadTask(ContactsPagerFragment fragment) {
			fragmentRef = new WeakReference<ContactsPagerFragment>(fragment);
		}

		protected ArrayList<IMClass> fetchClasses(String... params) {
			return ImDao.getAllClasses();
		}

		@Override
		protected void onPreExecute() {

		}

		protected void onClassesLoaded(ArrayList<IMClass> classes) {
			ContactsPagerFragment fragment = fragmentRef.get();
			// An empty result is skipped, so setupPager, which reads classes.get(0), always sees
			// at least one class.
			if (fragment != null && classes.size() > 0 && fragment.isAdded()) {
				fragment.classes = classes;
				fragment.setupPager();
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

	private void setupPager() {
		
		// The indicator shows only with two or more classes; with one class it is hidden.
		if (classes == null || classes.size() < 2) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}
		
		// Each load builds a new adapter, so the pages are recreated.
		pagerAdapter = new ShareFragmentPagerAdapter(this, classes, isCreateChat, shareItem);
		pager.setAdapter(pagerAdapter);
		pager.setPageMargin(App.getInstance().getResources().getDimensionPixelSize(R.dimen.size_5dp));
		// The indicator is bound starting at position 0, and the title below is set to the first
		// class to match.
		indicator.setViewPager(pager, 0);

		// Page changes reach onPageSelected through the indicator, which receives this listener
		// after it has been bound to the pager.
		indicator.setOnPageChangeListener(this);
		
		classNameView.setText(classes.get(0).getDisplayName());
	}
	
	class PagerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sytalor.im.sync.class_list".equals(action)) {
				// Share mode still reloads on sync; only create-chat mode ignores it.
				if (!isCreateChat) {
					loadClasses();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the title in step with the selected page, using the adapter's title for that
		// position.
		classNameView.setText(pagerAdapter.getPageTitle(position));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_layout:
			// Only reachable in create-chat or share mode, where the back area has this listener.
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}

}
