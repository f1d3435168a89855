/*
 * Shows the user's classes as pages of a ViewPager with an icon indicator, or an empty view
 * offering join, create and scan actions. Classes load off the main thread through LoadClassesTask
 * on every resume and on every class-list sync broadcast. The result is stored in classes and
 * shown by refreshClassList, which builds the pager adapter once and afterwards only updates it.
 * The title above the pager follows the selected page after a delay, and when there are enough
 * classes, tapping it opens a popup listing all of them. Activity results other than the scan
 * request are forwarded to the current page fragment.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ClassFragmentPagerAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.pageindicator.IconPageIndicator;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 班级列表
 */
public class ClassListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Page type passed to openPickUsers by openClassAt.
     */
    public static final int PAGE_TYPE_CLASS = 3;
    ClassFragmentPagerAdapter pagerAdapter;
    private ArrayList<IMClass> classes;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so broadcasts trigger reloads
     * only while the view exists.
     */
    ClassListSyncReceiver syncReceiver;
    private IconPageIndicator pageIndicator;
    private View rightIcon;
    /**
     * Holds the one popup shown at a time, either the class switcher or the operation popup.
     * dismissPopup closes it and sets it back to null.
     */
    PopupWindow popup = null;
    TextView classNameView;
    private View bannerView;
    ViewPager pager;
    private View emptyView;
    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.classes_fragment, container, false);
        if (rootView != null) {
            bannerView = rootView.findViewById(R.id.banner);
            classNameView = (TextView) rootView.findViewById(R.id.class_name);
            pager = (ViewPager) rootView.findViewById(R.id.contacts_pager);
            pageIndicator = (IconPageIndicator) rootView.findViewById(R.id.indicator);
            rightIcon = rootView.findViewById(R.id.icon_right);
            rightIcon.setOnClickListener(this);

            rootView.findViewById(R.id.scan_qr_code).setOnClickListener(this);

            emptyView = rootView.findViewById(R.id.empty_view);
            emptyView.findViewById(R.id.join_class).setOnClickListener(this);
            emptyView.findViewById(R.id.create_class).setOnClickListener(this);
            emptyView.findViewById(R.id.scan_class_qr_code).setOnClickListener(this);
        }
        // Listens on the local broadcast manager for the class-list sync action only. Each such
        // broadcast reloads the list.
        syncReceiver = new ClassListSyncReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver, new IntentFilter("com.sytalor.im.sync.class_list"));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects the database each time the page comes
        // back.
        loadClasses();

        // A pending name in App.pendingScanText is used once. It is cleared before posting so a
        // later pass does not open it again, then opened 800 ms later as a class id.
        if (!TextUtils.isEmpty(App.pendingScanText)) {
            String userName = App.pendingScanText;
            App.pendingScanText = null;
            new Handler().postDelayed(new DelayedClassOpener(this, userName), 800);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list is emptied before being handed back to the adapter, so the adapter keeps no
        // classes once the view is gone.
        if (classes != null) {
            classes.clear();
        }

        if (pagerAdapter != null) {
            pagerAdapter.updateClasses(classes);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
    }

    /**
     * The empty String array only fills the task's parameter list; queryClasses ignores it and
     * returns every class from ImDao.
     */
    void loadClasses() {
        TaskExecutor.execute(new LoadClassesTask(this), new String[0]);
    }

    /**
     * Fewer than two classes removes the indicator, the title's switcher click and its more icon.
     * No classes shows the empty view and stops here. Example: with one class, the first branch
     * shows the empty view, but the second check hides it again and shows the pager without an
     * indicator.
     */
    private void refreshClassList() {
        if (classes == null || classes.size() < 2) {
            pageIndicator.setVisibility(View.GONE);
            rootView.findViewById(R.id.class_name_layout).setOnClickListener(null);
            classNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            emptyView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.class_name_layout).setOnClickListener(this);
            classNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_class_more, 0);
        }

        if (classes == null || classes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
            return;
        }

        emptyView.setVisibility(View.GONE);
        pager.setVisibility(View.VISIBLE);

        // The adapter is built on the first non-empty load, or again if the pager has none. The
        // indicator is bound at page 0 and the title is set from the first class. Later loads only
        // swap the adapter's list and refresh the indicator.
        if (pagerAdapter == null || pager.getAdapter() == null) {
            pagerAdapter = new ClassFragmentPagerAdapter(this, classes);
            pageIndicator.setOnPageChangeListener(this);
            pager.setAdapter(pagerAdapter);
            pager.setPageMargin(App.getInstance().getResources().getDimensionPixelSize(R.dimen.size_5dp));

            pageIndicator.setViewPager(pager, 0);
            classNameView.setText(classes.get(0).getDisplayName());
        } else {
            pagerAdapter.updateClasses(classes);
            pageIndicator.notifyDataChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The title changes 400 ms after a page is selected, through PageTitleUpdater holding that
        // position.
        classNameView.postDelayed(new PageTitleUpdater(this, position), 400);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 105 returns the scanned text under the standard EXTRA_TEXT key, and that text
        // opens the scan result screen. A non-OK result does nothing.
        if (requestCode == 105) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            String result = data.getStringExtra("android.intent.extra.TEXT");
            ActivityNavigator.openScanClassResult(getActivity(), result);
        } else {
            // Other request codes are passed to the current page fragment; with no adapter or no
            // current page they are dropped.
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getCurrentFragment();
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_right:
                showOperationPopup(view);
                break;
            case R.id.join_class:
                ActivityNavigator.openClassCreateSearchByClassid(getActivity());
                break;
            case R.id.create_class:
                ActivityNavigator.openCreateClass(getActivity());
                break;
            case R.id.scan_class_qr_code:
            case R.id.scan_qr_code:
                // Without a page, the scanner is started from this fragment, which has no parent.
                Fragment fragment = pagerAdapter != null ? pagerAdapter.getCurrentFragment() : null;
                if (fragment != null) {
                    ActivityNavigator.openCaptureFromFragment(fragment);
                } else {
                    ActivityNavigator.openCaptureForResultFromFragment(this);
                }
                break;
            case R.id.class_name_layout:
                // This case is only reachable after refreshClassList set this listener, which it
                // does when there are at least two classes.
                if (classes.size() > 0) {
                    showClassSwitcher();
                }
                break;
        }

    }

    /**
     * Builds one row per class in a scrolling vertical list and tags each row with its index for
     * ClassItemClickListener. The currently shown page is drawn blue, and the last row's divider
     * is hidden. The list drops below the banner in a focusable popup that closes on outside
     * touch.
     */
    private void showClassSwitcher() {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setBackgroundResource(R.drawable.bg_top_banner);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // One size suffix, from the 40dp avatar size, is shared by all rows.
        String classAvatarSuffix = ImageSizeUtil.getSizeSuffix(getResources().getDimensionPixelSize(R.dimen.size_40dp));

        int index = 0;
        for (IMClass classInfo : classes) {
            View view = inflater.inflate(R.layout.classes_name_item, null);
            view.setTag(index);
            ImageView avatarView = (ImageView) view.findViewById(R.id.class_avatar);
            TextView nameView = (TextView) view.findViewById(R.id.class_name);

            // 如果是当前选中的班级，则标记一下
            if (pager.getCurrentItem() == index) {
                nameView.setTextColor(getResources().getColor(R.color.common_blue));
            } else {
                nameView.setTextColor(getResources().getColor(R.color.black));
            }

            ImageUtils.showImageWithDefault(classInfo.getClassAvatar() + classAvatarSuffix, avatarView, R.drawable.icon_chat_room_avatar);
            nameView.setText(classInfo.getDisplayName());

            view.setOnClickListener(new ClassItemClickListener(this));

            if (index == classes.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            linearLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.size_50dp)));
            index++;
        }

        // Any popup already open is closed first, so only one is ever showing.
        dismissPopup();

        popup = new PopupWindow(scrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);

        Drawable drawable = getResources().getDrawable(R.drawable.drop_shadow);
        popup.setBackgroundDrawable(drawable);
        popup.setTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        //设置可以获取焦点
        popup.setFocusable(true);
        popup.update();

        popup.showAsDropDown(bannerView, 0, 0);
    }

    /**
     * Places a 140dp wide popup under the anchor. It is shifted left by its width less 35dp and
     * raised 14 px. For example, at 3x density 140dp is 420 px and 35dp is 105 px, giving an x
     * offset of -315 px.
     */
    private void showOperationPopup(View anchor) {
        int xOff = getResources().getDimensionPixelSize(R.dimen.size_35dp);

        dismissPopup();
        int width = getResources().getDimensionPixelSize(R.dimen.size_140dp);
        popup = new PopupWindow(null, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);

        Drawable drawable = getResources().getDrawable(R.drawable.transparent);
        popup.setBackgroundDrawable(drawable);
        popup.setTouchable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        //设置可以获取焦点
        popup.setFocusable(true);
        popup.update();

        popup.showAsDropDown(anchor, -width + xOff, -14);
    }

    /**
     * popup is reset to null only when it was showing; a popup that is not showing keeps its
     * reference.
     */
    final void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Closes any popup and opens the user picker for the class on the current page, passing index
     * and PAGE_TYPE_CLASS.
     */
    private void openClassAt(int index) {
        dismissPopup();
        if (classes != null && classes.size() >= 0) {
            ActivityNavigator.openPickUsers(getActivity(), classes.get(pager.getCurrentItem()), index, PAGE_TYPE_CLASS);
        }
    }

    /**
     * Inner, not static, so it can call loadClasses on its fragment; the action is checked again
     * before reloading.
     */
    class ClassListSyncReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.sytalor.im.sync.class_list".equals(action)) {
                loadClasses();
            }
        }
    }

    /**
     * Holds the fragment weakly so a pending load does not keep a destroyed fragment alive. The
     * result is dropped if the fragment is gone or fragment.isAdded() is false.
     */
    static class LoadClassesTask extends AsyncTask {
        private WeakReference<ClassListFragment> fragmentRef;

        public LoadClassesTask(ClassListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread, casting the params back to the String array passed by
            // loadClasses.
            return queryClasses((String[]) objects);
        }

        protected ArrayList<IMClass> queryClasses(String... params) {
            return ImDao.getAllClasses();
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread; the raw Object is the list returned by queryClasses.
            applyClasses((ArrayList<IMClass>) o);
        }

        protected void applyClasses(ArrayList<IMClass> classes) {
            ClassListFragment fragment = fragmentRef.get();
            if (fragment == null || classes.size() < 0 || !fragment.isAdded()) {
                return;
            }

            // The loaded list replaces the old one outright, then the view is rebuilt from it.
            fragment.classes = classes;
            fragment.refreshClassList();
        }
    }
}
