/*
 * Shows a pull-to-refresh feed of class states, either for all classes or for one chosen class,
 * with a title popup for switching between them. Each load first shows the locally cached list
 * through LoadTask and ClassStateHandler. On the first result for a feed it starts a pull refresh
 * 800 ms later, which fetches from the network through LoadClassStateTask. Pulling from the bottom
 * pages in older items by passing the last item's message id. Both paths end in updateList, which
 * owns the adapter and the empty view.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ClassFeedAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.base.CacheStore;
import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.ui.SafeHandler;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.util.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ClassStateFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Mode value handed to ClassFeedAdapter whenever updateList builds a new adapter.
	 */
	public static final int ADAPTER_MODE = 3;
	private static final int FIRST_PAGE = 1;
	private UpdateReceiver updateReceiver;
	
	PullToRefreshListView pullRefreshListView;
	ListView listView;
	ClassFeedAdapter classStateAdapter;
	LocalBroadcastManager broadcastManager;

	BaseActivity activity;
	TextView titleView;
	/**
	 * Latest network load. executeLoadTask cancels it if it is still running, and deliverResult
	 * drops cancelled tasks, so an older result cannot overwrite a newer one.
	 */
	LoadClassStateTask loadTask = null;
	ViewStub emptyViewStub;
	ViewStub guideViewStub;
	private PullToRefreshBase.OnRefreshListener refreshListener = new RefreshListener(this);
	/**
	 * When set, updateHeader starts a pull refresh instead of a cached load and then clears it;
	 * tapping the publish icon also clears it.
	 */
	private boolean pendingRefresh = false;
	//true until the first result has been shown; reset when the class changes
	private boolean firstLoad = true;
	/**
	 * Read by onCreateView to show or hide the back button; setClassIdAndTitle clears it and
	 * setCurrentClass sets it.
	 */
	private boolean isRootLevel = true;
	
	/**
	 * Null means the all-classes feed; it decides the title, the cache key and the class id sent
	 * with network loads.
	 */
	IMClass currentClass;
	String pageTitle;
	/**
	 * Filled by LoadTask; while it is null the title popup does not open.
	 */
	ArrayList<IMClass> classList = null;
	ClassPopupAdapter popupAdapter;
	PopupWindow popupWindow;
	SafeHandler handler = new ClassStateHandler(this);
	ImageView rightIconView;
	/**
	 * Popup row last picked, where row 0 is the all-classes entry, so it matches ClassPopupAdapter
	 * positions.
	 */
	public int selectedPosition;

	/**
	 * Cache key for the all-classes feed, used wherever there is no class id.
	 */
	static final String ALL_KEY = "all";
	
	public ClassStateFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (BaseActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(App.getInstance());
		updateReceiver = new UpdateReceiver();
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction("com.sytalor.im.internal.upload_state_finish_SUCCESS");
		updateFilter.addAction("com.sytalor.im.internal.upload_state_finish_FAIL");
		updateFilter.addAction("com.sytalor.im.internal.publish_activity_finish");
		updateFilter.addAction("com.sytalor.im.internal.network_changed");
		broadcastManager.registerReceiver(updateReceiver, updateFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.class_state_fragment, container, false);
		rightIconView = (ImageView) v.findViewById(R.id.icon_right);
		emptyViewStub = (ViewStub) v.findViewById(R.id.empty_no_notice);
		guideViewStub = (ViewStub)v.findViewById(R.id.guide_layer);
		titleView = (TextView) v.findViewById(R.id.title);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrows_down, 0);
		titleView.setOnClickListener(this);
		if (isRootLevel) {
			v.findViewById(R.id.back_layout).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.back_layout).setOnClickListener(this);
		}
		pullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.class_state);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pullRefreshListView.setPullEnabled(true);
		pullRefreshListView.setMode(1);
		pullRefreshListView.setCurrentMode(1);
		listView = (ListView) pullRefreshListView.getRefreshableView();
		pullRefreshListView.setLastUpdatedLabel(DateUtils.formatRelativeTime(System.currentTimeMillis()));
		pullRefreshListView.setOnRefreshListener(refreshListener);
		listView.setSelector(R.drawable.transparent);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
		updateHeader();
	}

	/**
	 * Builds a fresh popup over the class list each time, after closing any open one. With 5 or
	 * fewer classes it uses the 240dp height, with 6 or more the 436dp height. It does nothing
	 * while classList is null, and onClick detects that through popupWindow.
	 */
	private void showPopupWindow() {
		if (classList != null) {
			dismissPopupWindow();
			View popupView = LayoutInflater.from(getActivity()).inflate(
					R.layout.class_state_popup_window, (ViewGroup) getView(), false);
			ListView popupList = (ListView)popupView.findViewById(R.id.class_state_listview);
			popupAdapter = new ClassPopupAdapter(getActivity(), this.classList);
			popupList.setAdapter(popupAdapter);
			popupList.setSelector(R.drawable.transparent);
			int width = getResources().getDimensionPixelSize(R.dimen.size_195dp);
			int shortHeight = getResources().getDimensionPixelSize(R.dimen.size_240dp);
			int tallHeight = getResources().getDimensionPixelSize(R.dimen.size_436dp);
			if(this.classList.size() <= 5) {
				this.popupWindow = new PopupWindow(popupView, width, shortHeight);
			} else {
				this.popupWindow = new PopupWindow(popupView, width, tallHeight);
			}
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			popupWindow.setOnDismissListener(new DismissListener(this));
			popupList.setOnItemClickListener(new ItemClickListener(this));
		}

	}
	
	/**
	 * Resets the arrow and clears the field, so onClick's null check and later calls see no popup.
	 */
	private void dismissPopupWindow() {
		if(popupWindow != null){
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrows_down, 0);
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Switches the feed. Clearing the adapter makes updateList build a new one instead of mixing
	 * two feeds, and setting firstLoad again gives the new feed its delayed network refresh. Uses
	 * listView, so onViewCreated must already have run.
	 */
	public void setCurrentClass(IMClass currentClass) {
		this.currentClass = currentClass;
		classStateAdapter = null;
		listView.setAdapter(classStateAdapter);
		isRootLevel = true;
		firstLoad = true;
		updateHeader();
	}
	
	/**
	 * Only stores the class and title. Clearing isRootLevel makes onCreateView show the back
	 * button, so this must be called before the view is created.
	 */
	public void setClassIdAndTitle(String classId, String title) {
		this.currentClass = ImDao.getClassInfo(classId);
		this.pageTitle = title;
		isRootLevel = false;
	}
	/**
	 * Reads the cache through LoadTask; the result comes back as handler message 1.
	 */
	private void loadData(){
		new LoadTask(this).start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	/**
	 * Shows the guide overlay until the "dynamic_guide" preference is true, which
	 * FeedGuideClickListener sets on tap. Returns early when the fragment has no view.
	 */
	void showGuide() {
		boolean show = !UserPrefs.getBooleanPref("dynamic_guide");
		if(!show) {
			guideViewStub.setVisibility(View.GONE);
			return;
		}
		View root = getView();
		if(root == null) {
			return;
		}
		guideViewStub.setVisibility(View.VISIBLE);
		View v = root.findViewById(R.id.guide_view);
		ImageView image = (ImageView)v.findViewById(R.id.guide_image);
		if(App.isTeacher) {
			image.setImageResource(R.drawable.guide_teacher_dogntai);
		} else {
			image.setImageResource(R.drawable.guide_other_dogntai);
		}
		v.setOnClickListener(null);
		image.setOnClickListener(new FeedGuideClickListener(this));
	}
	
	/**
	 * Sets the title from currentClass, then either starts a pull refresh or a cached load, then
	 * sets the publish icon. Runs on view creation, on class change and after a finished publish.
	 */
	private void updateHeader(){
		if(currentClass == null) {
			titleView.setText(R.string.all_class_state);
		} else {
			titleView.setText(currentClass.getClassName() + "动态");
		}
		if(pendingRefresh) {
			pullRefreshListView.setRefreshing();
			pendingRefresh = false;
		} else {
			loadData();
		}
		// The publish icon shows on the all-classes feed when App.isTeacher is set, or on a class
		// feed where the user is a teacher.
		if(App.isTeacher && currentClass == null) {
			rightIconView.setVisibility(View.VISIBLE);
			rightIconView.setOnClickListener(this);
		} else if(currentClass != null && currentClass.isTeacher()) {
			rightIconView.setVisibility(View.VISIBLE);
			rightIconView.setOnClickListener(this);
		} else {
			rightIconView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(updateReceiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Cached data arrives here, so updateList gets isCache true and an empty cache does not clear
	 * items already shown.
	 */
	private void showClassStates(ArrayList<ClassState> classStates){
		updateList(false, classStates, true);
		if(firstLoad) {
			firstLoad = false;
			pullRefreshListView.postDelayed(new RefreshRunnable(this), 800);
		}
	}

    /**
     * Fills each item's class name and teacher flag from ImDao, and sets the top and bottom flags
     * that mark day groups. When paging is false it then adds today's placeholder.
     */
    public static void markDateDividers(ArrayList<ClassState> items, boolean paging) {
        if (items == null)
            return;

        Calendar calendar = Calendar.getInstance();
        Calendar calendar2  = Calendar.getInstance();
        // Caches lookups for this call, so each class id hits ImDao once; ids with no class found
        // are not cached and are looked up again.
        HashMap<String, IMClass> classCache = new HashMap<String, IMClass>();
        boolean currentBottomDivider = false;
        for (int i = 0; i < items.size(); i ++) {
            ClassState item = items.get(i);

            String classId = item.getClassId();
            if(!TextUtils.isEmpty(classId)) {
            	IMClass classInfo = null;
            	if(classCache.containsKey(classId)) {
            		classInfo = classCache.get(classId);
            	} else {
            		classInfo = ImDao.getClassInfo(classId);
            		if(classInfo != null) {
            			classCache.put(classId, classInfo);
            		}
            	}
            	if(classInfo != null) {
            		item.setIsTeacher(classInfo.isTeacher());
            		item.setClassName(classInfo.getClassName());
            	}
            } else {
            	// Items without a class id are marked as teacher items.
            	item.setIsTeacher(true);
            }
            // An item starts a day group when it is first or when the item before it closed a day.
            if(i == 0 || currentBottomDivider) {
                item.setTop(true);
                currentBottomDivider = false;
            }
            // Compares each item with the next one by day of year; when they differ, this item
            // gets bottom and the next one top. Example: days 100, 100, 99 give item 0 top, item 1
            // bottom and item 2 top. The last item never gets bottom here.
            if (i < items.size() - 1) {
                ClassState next = items.get(i + 1);
                calendar.setTimeInMillis(item.getCreationDate());
                int day1 = calendar.get(Calendar.DAY_OF_YEAR);
                calendar2.setTimeInMillis(next.getCreationDate());
                int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
                if (day1 != day2) {
                    item.setBottom(true);
                    currentBottomDivider = true;
                }
            }
        }
        //如果第一条数据日期不是今日，则显示一条今日暂无动态的提示
        if (!paging) {
            insertEmptyPlaceholder(items);
        }
    }

    /**
     * Prepends a TYPE_NULL placeholder when the first item is not from today, comparing year and
     * day of year with now, and gives it the first item's message id. Nothing is added for an
     * empty list or when the first item is already a placeholder, so a second call adds nothing.
     * The divider loop has already run, so the placeholder gets no flags from it.
     */
    public static void insertEmptyPlaceholder(ArrayList<ClassState> items) {
        if (items.size() > 0) {
            ClassState firstItem = items.get(0);
            if (firstItem.getSType() != ClassState.TYPE_NULL) {
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();
                calendar1.setTimeInMillis(firstItem.getCreationDate());
                calendar2.setTimeInMillis(System.currentTimeMillis());
                int y1 = calendar1.get(Calendar.YEAR);
                int y2 = calendar2.get(Calendar.YEAR);
                int d1 = calendar1.get(Calendar.DAY_OF_YEAR);
                int d2 = calendar2.get(Calendar.DAY_OF_YEAR);
                if (y1 != y2 || d1 != d2) {
                    ClassState placeholder = new ClassState();
                    placeholder.setSType(ClassState.TYPE_NULL);
                    placeholder.setMsgId(firstItem.getMsgId());
                    placeholder.setContent("今日暂无动态");
                    items.add(0, placeholder);
                }
            }
        }
    }

	/**
	 * maxMsgId null reloads the first page, and a non-null id asks for the items after it. A null
	 * currentClass leaves classId unset, which loads all classes.
	 */
	void executeLoadTask(String maxMsgId) {
		
		if(loadTask != null) {
			if(loadTask.getStatus() != AsyncTask.Status.FINISHED) {
				loadTask.cancel(true);
			}
		}
		
		loadTask = new LoadClassStateTask(this);
		if(currentClass != null) {
			loadTask.setClassId(currentClass.getClassId());
		}
		TaskExecutor.execute(loadTask, new String[]{maxMsgId});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			activity.onBackPressed();
			break;
		case R.id.title:
			showPopupWindow();
			// the class list may not be loaded yet
			if (popupWindow == null) {
				break;
			}
			// Centres the popup under the title: with popup width 400 and title width 200, x is
			// -200 + 100 = -100. The 14dp offset is passed negated to lift the popup.
			int xOffSet = -popupWindow.getWidth()/2 + titleView.getWidth()/2 ;
			int yOffSet = getResources().getDimensionPixelSize(R.dimen.size_14dp);
			popupWindow.showAsDropDown(v,xOffSet,-yOffSet);
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrows_up, 0);
			break;
		case R.id.icon_right:
			pendingRefresh = false;
			ActivityNavigator.openPublishAllState(activity);
			break;
		default:
			break;	
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		case 105:
			if (resultCode == Activity.RESULT_OK) {
                final String url = data.getStringExtra("android.intent.extra.TEXT");
                ActivityNavigator.openScanClassResult(getActivity(), url);
			}
			break;
		}
	}
	
	/**
	 * Applies a load result. On a refresh, an empty result shows the empty view, but it replaces
	 * existing items only when it came from the network, so an empty cache never hides a shown
	 * list. A non-empty result hides the empty view and fills the adapter. On paging, an empty
	 * result shows a toast; otherwise the items are appended.
	 */
	public void updateList(boolean paging, ArrayList<ClassState> states, boolean isCache) {
		pullRefreshListView.onRefreshComplete();
		if (!paging) {
			if (states == null || states.size() == 0) {
                if (classStateAdapter == null || classStateAdapter.getCount() == 0) {
                    emptyViewStub.setVisibility(View.VISIBLE);
                } else if (!isCache) {
					classStateAdapter.setStates(states);
					emptyViewStub.setVisibility(View.VISIBLE);
                }
			} else {
				if (emptyViewStub.getVisibility() == View.VISIBLE) {
					emptyViewStub.setVisibility(View.GONE);
				}
				// The adapter is reused whenever it exists. Otherwise a new one is built, which
				// also covers the adapter cleared by setCurrentClass.
				if (classStateAdapter != null) {
					classStateAdapter.setStates(states);
				} else {
					classStateAdapter = new ClassFeedAdapter(activity, states, null, ADAPTER_MODE);
				}
				// Attaches the adapter only when the list has none, or has a header wrapper around
				// none, so a reused adapter is not set again.
				ListAdapter listAdapter = listView.getAdapter();
				if (listAdapter == null) {
					listView.setAdapter(classStateAdapter);
				} else if (listAdapter instanceof HeaderViewListAdapter) {
					if (((HeaderViewListAdapter) listAdapter).getWrappedAdapter() == null) {
						listView.setAdapter(classStateAdapter);
					}
				}
			}
		} else {
			if (states == null || states.size() == 0) {
				ActivityNavigator.showToast("没有更多了");
			} else if (classStateAdapter != null) {
				classStateAdapter.addStates(states);
			}
		}
		// Fewer than 18 items keeps mode 1, and 18 or more switches to mode 3; for example 17
		// gives 1 and 18 gives 3.
		if(classStateAdapter != null) {
			final int count = classStateAdapter.getCount();
			if(count < 18) {
				pullRefreshListView.setMode(1);
			} else {
				pullRefreshListView.setMode(3);
			}
		}
	}
	
	/**
	 * Receives LoadTask's message 1 and shows the cached list and the guide on the referenced
	 * fragment.
	 */
	static class ClassStateHandler extends SafeHandler<ClassStateFragment> {

		public ClassStateHandler(ClassStateFragment reference) {
			super(reference);
		}

		@Override
		public void onMessage(ClassStateFragment ref, Message msg) {
			switch (msg.what) {
			case 1:
				ref.showClassStates((ArrayList<ClassState>) msg.obj);
				ref.showGuide();
				break;
			default:
				break;
			}
		}  
	          
	}

	/**
	 * Popup list with an extra row 0 for all classes; row n shows class n-1. Count is the class
	 * count plus one, or 0 when the list is null.
	 */
	class ClassPopupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<IMClass> classes;

		public ClassPopupAdapter(Context context, ArrayList<IMClass> list) {
			inflater = LayoutInflater.from(context);
			classes = list;
		}

		public int getCount() {
			return (classes == null) ? 0 : classes.size() + 1;
		}

		public Object getItem(int position) {
			return (position == 0) ? null : classes.get(position - 1);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_item_from_popupwindow, parent, false);
			}
			TextView view = (TextView) convertView.findViewById(R.id.item_name);
			Object item = getItem(position);
			if (item == null) {
				view.setText("全部动态");
			} else {
				view.setText(((IMClass) item).getClassName());
			}
			
			// Highlights the row matching the fragment's selectedPosition; all other rows get the
			// selector background and colours.
			if(position == selectedPosition) {
				convertView.setBackgroundResource(R.drawable.bg_normal_button);
				view.setTextColor(getResources().getColor(R.color.color_f18e2c));
			} else {
				convertView.setBackgroundResource(R.drawable.bg_class_state_selector);
				ColorStateList select = getResources().getColorStateList(R.color.select_item_class_state_selector);
				view.setTextColor(select);
			}
			
			return convertView;
		}
	}

	/**
	 * Network load for a refresh or a page. It holds the fragment weakly, so a pending task does
	 * not keep it alive.
	 */
	static class LoadClassStateTask extends AsyncTask<String, Void, ArrayList<ClassState>> {
		
		private WeakReference<ClassStateFragment> owner;
		private boolean paging = false;
		private String classId;

		public LoadClassStateTask(ClassStateFragment owner) {
			this.owner = new WeakReference<ClassStateFragment>(owner);
		}
		
		public void setClassId(String classId){
			this.classId = classId;
		}
		
		@Override
		protected ArrayList<ClassState> doInBackground(String... params) {
			return queryClassStates(params);
		}

		/**
		 * Decides paging by whether a message id was passed, and fetches only when the network is
		 * available. On a refresh, a null fetch falls back to the cache, and a fetched list is
		 * saved under the class id or ALL_KEY. For the all-classes feed, pending uploads go in
		 * front.
		 */
		protected ArrayList<ClassState> queryClassStates(String... params) {
			String maxMsgId = (params != null && params.length > 0) ? params[0] : null;
			UserPrefs.getUserId();
			paging = maxMsgId != null;
			ArrayList<ClassState> items = null;
			if (NetworkUtil.isNetworkAvailable()) {
				items = ClassStateApi.listStatuses(maxMsgId, classId);
			}
			if (!paging) {
				if (items == null || items.size() < 0) {
					if(TextUtils.isEmpty(classId)) {
						items = CacheStore.loadClassStates(ALL_KEY);
					} else {
						items = CacheStore.loadClassStates(classId);
					}
				} else {
					if(TextUtils.isEmpty(classId)) {
						CacheStore.saveClassStates(ALL_KEY, items);
					} else {
						CacheStore.saveClassStates(classId, items);
					}
				}
				if(TextUtils.isEmpty(classId)) {
                    ArrayList<UploadClassStateItem> uploads = UploadClassStateRepository.findAll();
                    if (uploads != null && !uploads.isEmpty()) {
                    	if(items == null) {
                    		items = new ArrayList<ClassState>(uploads.size());
                    	}
                        for (UploadClassStateItem item : uploads) {
                            // Each upload's states are inserted at index 0, so later entries in
                            // findAll's order come first: uploads A then B list B's states before
                            // A's.
                            items.addAll(0, item.convertToClassState());
                        }
                    }
				}
			}
            // Marks dividers on every result; the today placeholder is added only on a refresh.
            markDateDividers(items, paging);
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<ClassState> result) {
			deliverResult(result);
		}

		/**
		 * Drops the result when the fragment was collected, the task was cancelled by a newer one,
		 * or the fragment is detached. Passing isCache false lets an empty network result clear
		 * the list.
		 */
		protected void deliverResult(ArrayList<ClassState> result) {
			ClassStateFragment owner = this.owner.get();
			if (owner == null || this.isCancelled() || !owner.isAdded()) {
				return;
			}
			owner.updateList(paging, result, false);
		}
	}
	
	/**
	 * A finished upload starts a network refresh through the pull view. A failed upload reloads
	 * the cache, which adds pending uploads again. A finished publish runs updateHeader.
	 */
	class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("com.sytalor.im.internal.upload_state_finish_SUCCESS".equals(action)) {
					pullRefreshListView.setRefreshing();
				} else if("com.sytalor.im.internal.upload_state_finish_FAIL".equals(action)) {
					loadData();
				} else if("com.sytalor.im.internal.publish_activity_finish".equals(action)) {
					updateHeader();
				}
		}

	}
}
