/*
 * Shows a class's state list (notices, homework or general states, chosen by the list_type extra)
 * in a pull-to-refresh list. A StateLoadTask fetches a page from ClassStateApi when the network is
 * up. For a first page it caches the result or falls back to the cache, and passes the first
 * entry's creation date and content to MessageDao. It then marks day boundaries and hands the list
 * to onStatesReady on the UI thread, which either replaces the adapter or appends a page and then
 * sets the list's pull mode. startLoad and onBackPressed cancel a load still running in loadTask.
 */
package com.sytalor.im.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ClassStateAdapter;
import com.sytalor.im.base.CacheStore;
import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ClassStateActivityOld extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the third argument to ClassStateApi.listStatusesByType and to the
     * ClassStateAdapter constructor in every load, whatever listType is.
     */
    public static final int TYPE_HOMEWORK = 3;
    /**
     * listType value for the notice list; it selects the notice title, the no-notice empty view
     * and the notice editor type.
     */
    private static final int TYPE_NOTICE = 1;

    IMClass classInfo;
    PullToRefreshListView pullListView;
    ListView listView;
    ViewStub emptyViewStub;
    /**
     * Read from the list_type extra, -1 when absent; any value other than TYPE_NOTICE and
     * ClassState.TYPE_ZUOYE gives the general state list, whose right icon opens the popup menu.
     */
    int listType;

    StateLoadTask loadTask = null;
    ClassStateAdapter stateAdapter = null;
    private PullToRefreshBase.OnRefreshListener refreshListener = new ClassStateRefreshListener(this);

    /**
     * Set by sendNoticeEditor so that the next onResume, after the picker closes, completes the
     * list's refresh once and clears the flag.
     */
    private boolean needRefresh = false;
    SafeHandler handler = new StateHandler(this);
    PopupWindow popupWindow = null;

    /**
     * Without an IMClass extra the activity finishes before any view is set up. Otherwise the
     * title and the empty view stub are picked from listType, the pull list starts in mode 1 and
     * ClassStateLoadTask is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_state);

        classInfo = (IMClass) getIntent().getSerializableExtra("IMClass");
        listType = getIntent().getIntExtra("list_type", -1);
        if (classInfo == null) {
            finish();
            return;
        }
        findViewById(R.id.back_layout).setOnClickListener(this);
        ImageView rightIcon = (ImageView) findViewById(R.id.icon_right);
        // Only teachers get the right icon and its click handler, so onClick sees icon_right only
        // for teachers.
        if (classInfo.isTeacher()) {
            rightIcon.setImageResource(R.drawable.icon_newchat);
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setOnClickListener(this);
        }
        if (listType == TYPE_NOTICE) {
            ((TextView) findViewById(R.id.title)).setText(R.string.class_notice);
            emptyViewStub = (ViewStub) findViewById(R.id.empty_no_notice);
        } else if (listType == ClassState.TYPE_ZUOYE) {
            ((TextView) findViewById(R.id.title)).setText(R.string.zuoye_notice);
            emptyViewStub = (ViewStub) findViewById(R.id.empty_no_homework);
        } else {
            ((TextView) findViewById(R.id.title)).setText(R.string.class_state);
            emptyViewStub = (ViewStub) findViewById(R.id.empty_no_notice);
        }
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.org_class);
        pullListView = (PullToRefreshListView) findViewById(R.id.class_state);
        pullListView.setPullEnabled(true);
        pullListView.setMode(1);
        pullListView.setCurrentMode(1);
        listView = (ListView) pullListView.getRefreshableView();

        pullListView.setLastUpdatedLabel(DateUtils.formatRelativeTime(System.currentTimeMillis()));
        pullListView.setOnRefreshListener(refreshListener);
        listView.setOnItemLongClickListener(new ClassStateItemLongClickListener(this));
        new ClassStateLoadTask(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            pullListView.onRefreshComplete();
            needRefresh = false;
        }
    }

    /**
     * Shows a result as a first-page load rather than appending it, then posts
     * ClassStateStopRefreshRunnable to the list 800 ms later.
     */
    private void applyStatesDelayed(ArrayList<ClassState> result) {
        onStatesReady(false, result);
        pullListView.postDelayed(new ClassStateStopRefreshRunnable(this), 800);
    }

    // Marks day boundaries and, when the newest entry is not from today, prepends a placeholder entry.
    static void decorateStates(int listType, ArrayList<ClassState> states) {
        if (states != null) {
            Calendar day1 = Calendar.getInstance();
            Calendar day2 = Calendar.getInstance();
            boolean needSetTop = false;
            // Compares each entry's day of year with the next entry's: when they differ the entry
            // is marked bottom and the next one top, and the first entry is always top. For days
            // 10, 10, 9 the flags come out top, bottom, top.
            for (int i = 0; i < states.size(); i++) {
                ClassState state = states.get(i);
                if (i == 0 || needSetTop) {
                    state.setTop(true);
                    needSetTop = false;
                }
                if (i < states.size() - 1) {
                    day1.setTimeInMillis(state.getCreationDate());
                    int d1 = day1.get(Calendar.DAY_OF_YEAR);
                    day2.setTimeInMillis(states.get(i + 1).getCreationDate());
                    int d2 = day2.get(Calendar.DAY_OF_YEAR);
                    if (d1 != d2) {
                        state.setBottom(true);
                        needSetTop = true;
                    }
                }
            }
            // The first entry is checked against today by year and day of year; if it is from
            // another day, only the notice and homework lists get a placeholder at index 0. The
            // placeholder copies the first entry's msgId, so onStatesReady's msgId check still
            // matches the adapter's first item when nothing new arrived.
            if (states.size() > 0) {
                ClassState state = states.get(0);
                day1.setTimeInMillis(state.getCreationDate());
                day2.setTimeInMillis(System.currentTimeMillis());
                int year1 = day1.get(Calendar.YEAR);
                int year2 = day2.get(Calendar.YEAR);
                int d1 = day1.get(Calendar.DAY_OF_YEAR);
                int d2 = day2.get(Calendar.DAY_OF_YEAR);
                if (year1 != year2 || d1 != d2) {
                    ClassState placeholder = new ClassState();
                    placeholder.setSType(-1);
                    placeholder.setMsgId(state.getMsgId());
                    if (listType == TYPE_NOTICE) {
                        placeholder.setContent("暂无通知");
                        states.add(0, placeholder);
                    } else if (listType == ClassState.TYPE_ZUOYE) {
                        placeholder.setContent("暂无作业");
                        states.add(0, placeholder);
                    }
                }
            }
        }
    }

    /**
     * Loads one page of states off the UI thread. With no argument it loads the first page; with a
     * creation date it loads a further page, and isSearching records which, deciding both the
     * caching here and whether onStatesReady replaces or appends. The activity is held through a
     * WeakReference, so the task does not keep it reachable.
     */
    static class StateLoadTask extends AsyncTask<String, Integer, ArrayList<ClassState>> {
        private boolean isSearching = false;
        private WeakReference<ClassStateActivityOld> activityRef;
        private IMClass classInfo;
        private int listType;

        public StateLoadTask(ClassStateActivityOld activity, IMClass classInfo, int listType) {
            activityRef = new WeakReference<ClassStateActivityOld>(activity);
            this.classInfo = classInfo;
            this.listType = listType;
        }

        @Override
        protected ArrayList<ClassState> doInBackground(String... lastCreationDate) {
            String creationDate = null;
            if (lastCreationDate != null && lastCreationDate.length > 0)
                creationDate = lastCreationDate[0];
            isSearching = (creationDate != null);
            ArrayList<ClassState> result = null;
            // Without a network the result stays null, which for a first page makes the cache the
            // source.
            if (NetworkUtil.isNetworkAvailable()) {
                result = ClassStateApi.listStatusesByType(classInfo.getClassId(), creationDate, ClassStateActivityOld.TYPE_HOMEWORK, listType);
            }
            // Only first-page loads touch the cache and MessageDao; a paged load returns the API
            // result as it is, which may be null.
            if (!isSearching) {
                if (result != null && result.size() >= 0) {
                    CacheStore.saveClassStates(classInfo.getClassId(), result);
                } else {
                    result = CacheStore.loadClassStates(classInfo.getClassId());
                }
                // MessageDao receives the newest entry's creation date and content, or 0 and
                // empty content when there are no entries.
                long latestMsgId = 0;
                String content = "";
                if (result != null && result.size() > 0) {
                    latestMsgId = result.get(0).getCreationDate();
                    content = result.get(0).getContent();
                }
                MessageDao.updateNoticeMessage(classInfo.getClassId(), latestMsgId, content);
            }
            // Runs on first and paged results alike; a null list passes through unchanged.
            decorateStates(listType, result);
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ClassState> result) {
            onStatesLoaded(result);
        }

        /**
         * Delivers only while the activity still exists and the task is not cancelled, so a load
         * superseded by startLoad or stopped by onBackPressed does not reach the UI.
         */
        protected void onStatesLoaded(ArrayList<ClassState> result) {
            ClassStateActivityOld activity = activityRef.get();
            if (activity != null && !isCancelled()) {
                activity.onStatesReady(isSearching, result);
            }
        }
    }

    /**
     * Routes messages to the activity: what 1 carries an ArrayList of ClassState in obj, shown
     * through applyStatesDelayed; other codes are ignored.
     */
    static class StateHandler extends SafeHandler<ClassStateActivityOld> {
        public StateHandler(ClassStateActivityOld owner) {
            super(owner);
        }

        @Override
        public void onMessage(ClassStateActivityOld owner, final Message msg) {
            switch (msg.what) {
            case 1:
                owner.applyStatesDelayed((ArrayList<ClassState>) msg.obj);
                break;
            }
        }
    }

    /**
     * Cancels a load still running before starting the next, so at most the newest task delivers
     * through onStatesLoaded. topicId is handed to TaskExecutor.execute along with the task.
     */
    void startLoad(String topicId) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new StateLoadTask(this, classInfo, listType);
        TaskExecutor.execute(loadTask, topicId);
    }

    /**
     * The right icon opens the picker for notice and homework lists and shows the popup menu for
     * the general list.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back_layout:
            onBackPressed();
            break;
        case R.id.icon_right:
            if (listType == TYPE_NOTICE)
                sendNoticeEditor(TYPE_NOTICE);
            else if (listType == ClassState.TYPE_ZUOYE) {
                sendNoticeEditor(ClassState.TYPE_ZUOYE);
            } else
                showPopupMenu(view);
            break;

        default:
            break;

        }
    }

    /**
     * Anchors a popup 140dp wide below the tapped icon. The x offset -popWidth + right moves it
     * left by 140dp - 35dp = 105dp, and the y offset lifts it 14 pixels. The window is kept in
     * popupWindow so dismissPopup can close it.
     */
    private void showPopupMenu(View atView) {
        int popWidth = getResources().getDimensionPixelSize(R.dimen.size_140dp);
        int right = getResources().getDimensionPixelSize(R.dimen.size_35dp);
        popupWindow = new PopupWindow(null, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        popupWindow.setTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // 调用showAsDropDown(atView)时会在atView之下显示
        // 调用showAsDropDown(atView,哪个方向的偏移值，向那个方向偏移相应对值)
        popupWindow.showAsDropDown(atView, -popWidth + right, -14);

    }

    /**
     * Flags needRefresh for onResume, closes any open popup and opens the user picker for the
     * given type with request code 3.
     */
    private void sendNoticeEditor(int type) {
        needRefresh = true;
        dismissPopup();
        ActivityNavigator.openPickUsers(this, classInfo, type, 3);
    }

    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Cancels a running load before finishing so onStatesLoaded drops its result, then plays the
     * slide-out transition.
     */
    @Override
    public void onBackPressed() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

    /**
     * For a first-page load, an empty result shows the empty view only while the list is also
     * empty, and a toast otherwise. A non-empty result replaces the adapter only if the adapter is
     * empty or its first msgId differs from the result's; otherwise it shows a toast and returns
     * before the pull mode is touched. For a paged load, a non-empty result is appended to the
     * existing adapter.
     */
    public void onStatesReady(boolean isSearching, ArrayList<ClassState> result) {
        pullListView.onRefreshComplete();
        if (!isSearching) {
            if (result == null || result.size() == 0) {
                if (stateAdapter == null || stateAdapter.getCount() == 0) {
                    emptyViewStub.setVisibility(View.VISIBLE);
                } else {
                    ActivityNavigator.showToast("没有新内容");
                }
            } else {
                if (emptyViewStub.getVisibility() == View.VISIBLE) {
                    emptyViewStub.setVisibility(View.GONE);
                }
                if (stateAdapter == null || stateAdapter.getCount() <= 0 || !((ClassState) stateAdapter.getItem(0)).getMsgId().equals(result.get(0).getMsgId())) {
                    stateAdapter = new ClassStateAdapter(this, result, classInfo, ClassStateActivityOld.TYPE_HOMEWORK);
                    listView.setAdapter(stateAdapter);
                } else {
                    ActivityNavigator.showToast("没有新内容");
                    return;
                }
            }
        } else {
            if (result == null || result.size() == 0) {
                ActivityNavigator.showToast("没有更多了");
            } else {
                if (stateAdapter != null) {
                    stateAdapter.addStates(result);
                }
            }
        }
        // With fewer than 18 rows the list uses mode 1; with 18 or more, notice and homework lists
        // switch to mode 3, and the general list keeps its current mode.
        if (stateAdapter != null) {
            if (stateAdapter.getCount() < 18) {
                pullListView.setMode(1);
            } else
                if ((listType == TYPE_NOTICE) || listType == ClassState.TYPE_ZUOYE) {
                pullListView.setMode(3);
            }
        }
    }

}
