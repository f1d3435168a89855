/*
 * Shows a set of chat images in a swipeable pager that opens at a chosen image, and lets the user
 * save the current image to the gallery. readExtras takes the URL list and start URL from the
 * intent, and setupViews builds the pager, adapter and title bar from them. As pages settle, the
 * adapter's setPrimaryItem updates the shared currentIndex and currentItem, starts the image load,
 * and sets the save button's label from whether a saved copy already exists. Pressing save runs
 * SaveImageTask on a worker thread; it copies the cached bitmap file into the message cache
 * directory and reports back to the button through a weak activity reference.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image.CacheKeyUtils;
import com.sytalor.im.sdk.image3.FileDownloader;
import com.sytalor.im.sdk.image3.IoUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.IMViewPager;
import com.sytalor.im.view.ImageSwitcherView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class IMImageViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in setupViews. Kept so onBackPressed can reset every live page view.
     */
    private ImagePagerAdapter pagerAdapter;
    String[] imageUrls;
    /**
     * Index into imageUrls of the page on screen. Set first from the start URL, then by
     * setPrimaryItem on each page change. The save click reads it to pick the URL.
     */
    int currentIndex;
    View bannerView;
    Button saveButton;

    /**
     * The page view last made primary. Stays null until the pager's first setPrimaryItem call.
     */
    private ImageSwitcherView currentItem;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_image_view_layout);
        readExtras();
        setupViews();
    }

    private void readExtras() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            finish();
        } else {
            imageUrls = args.getStringArray("imageUrls");
            // A start URL that is missing or not in the list gives index 0, so the pager opens on
            // the first image.
            currentIndex = indexOfImage(args.getString("currentImageUrl"));
        }
    }


    /**
     * Shrinks and fades pages as they slide off centre, to no less than 80% scale and 50% alpha.
     * Pages more than one width away are fully hidden.
     */
    class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.8f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {

                // Scale drops linearly with distance from centre, then clamps. At position 0.1 the
                // scale is 0.9; from 0.2 outward it stays at 0.8.
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

                // The shift partly offsets the gap the shrink leaves. For a 1000x2000 page at
                // scale 0.9, horzMargin is 50 and vertMargin is 100, so translationX is 50 - 50 =
                // 0.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Maps scale 0.8..1.0 onto alpha 0.5..1.0. For example, scale 0.9 gives 0.5 + 0.1
                // / 0.2 * 0.5 = 0.75.
                view.setAlpha(MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                                (1 - MIN_SCALE) * (1 - MIN_ALPHA));
            } else {
                view.setAlpha(0);
            }
        }
    }


    private void setupViews() {
        IMViewPager imageList = (IMViewPager) findViewById(R.id.image_list);
        imageList.setPageTransformer(true, new ScalePageTransformer());
        int pageMargin = 10;

        pagerAdapter = new ImagePagerAdapter(this, imageUrls);

        imageList.setPageMargin(pageMargin);


        imageList.setAdapter(pagerAdapter);
        // false jumps straight to the start page with no scroll animation, so the pages in between
        // are not swiped through.
        imageList.setCurrentItem(currentIndex, false);

        bannerView = findViewById(R.id.banner);


        saveButton = ((Button) findViewById(R.id.btn_right));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(R.string.save);
        saveButton.setOnClickListener(this);
        TextView subtitleView = (TextView) findViewById(R.id.subtitle);
        subtitleView.setText(R.string.my);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.look_image);
        findViewById(R.id.back_layout).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                // Looks at the second child of the current page view. The save task runs only when
                // the view has exactly two children and that child is visible; otherwise a toast
                // is shown.
                View progress = currentItem.getChildAt(1);
                if (currentItem.getChildCount() == 2 && progress != null && progress.getVisibility() == View.VISIBLE) {
                    // Saves the URL at currentIndex, which setPrimaryItem keeps in step with
                    // currentItem.
                    TaskExecutor.execute(new SaveImageTask(this), new String[]{imageUrls[currentIndex]});
                } else {
                    ActivityNavigator.showToast("图片尚未加载完，请稍后再保存");
                }
                break;
            default:
                break;
        }
    }


    public void toggleBanner() {
        if (bannerView.getVisibility() == View.VISIBLE) {
            Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.top_panel_exit);
            // The exit animation gets a listener; the enter animation below does not.
            exitAnim.setAnimationListener(new ImageAnimationEndListener(this));
            bannerView.setAnimation(exitAnim);
            bannerView.setVisibility(View.INVISIBLE);
        } else {
            bannerView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_panel_enter));
            bannerView.setVisibility(View.VISIBLE);


            // Showing the banner also leaves fullscreen mode, so the status bar comes back with
            // it.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }


    @Override
    public void onBackPressed() {
        // The guard makes a repeat back press, or a back-button click, do nothing once finishing
        // has started. That keeps views from being reset twice.
        if (!isFinishing()) {
            finish();
            pagerAdapter.releaseViews();
            overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
        }
    }

    /**
     * Linear scan by equals. Returns the first match, or 0 when nothing matches, including when
     * url is null.
     */
    private int indexOfImage(String url) {
        for (int i = 0; i < imageUrls.length; i++) {
            if (imageUrls[i].equals(url)) {
                return i;
            }
        }
        return 0;
    }


    /*
     * Image Switcher Adapter for ViewPager
     */
    class ImagePagerAdapter extends PagerAdapter {
        private String[] imageUrls;
        private IMImageViewActivity activity;
        private boolean primaryChanged = false;
        /**
         * Page views that are currently attached: added in createPageView and removed in
         * destroyItem.
         */
        private LinkedList<ImageSwitcherView> activeViews = new LinkedList<>();

        public ImagePagerAdapter(IMImageViewActivity activity, String[] imageUrls) {
            this.imageUrls = imageUrls;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPageView(container, position);
        }

        public View createPageView(ViewGroup container, int position) {
            ImageSwitcherView imageSwitcherView = new ImageSwitcherView(activity, imageUrls[position]);
            container.addView(imageSwitcherView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activeViews.add(imageSwitcherView);
            // Clearing this lets the next setPrimaryItem run in full even if the position has not
            // changed, so a newly created page gets loaded.
            primaryChanged = false;
            return imageSwitcherView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this often during layout and scrolling. The check limits the work to
            // a real page change, or the first call after a page is created.
            if (object instanceof ImageSwitcherView && (currentIndex != position || !primaryChanged)) {
                primaryChanged = true;
                currentIndex = position;
                currentItem = ((ImageSwitcherView) object);
                currentItem.loadImage();
                // The saved file is named from the URL's cache key plus ".jpg" in the message
                // cache directory. This must match the name saveImage writes, or the "already
                // saved" label will be wrong.
                String fileName = CacheKeyUtils.cacheKey(currentItem.getUrl());
                fileName = fileName + ".jpg";
                String cacheDir = CacheManager.getMessageCacheDir();
                File imageFile = new File(cacheDir, fileName);
                // Only a non-empty file counts as saved. An empty file leaves the save button
                // enabled.
                if (imageFile.exists() && imageFile.length() > 0) {
                    saveButton.setText("已保存");
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setText(R.string.save);
                    saveButton.setEnabled(true);
                }
            }

        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageSwitcherView imageSwitcherView = (ImageSwitcherView) object;
            // Resets the view before detaching it, so a page scrolled out of range drops its image
            // content.
            imageSwitcherView.reset();
            activeViews.remove(imageSwitcherView);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }


        /**
         * Resets every live view but leaves them in the list. Pages still go through destroyItem
         * when the pager tears down.
         */
        public void releaseViews() {
            for (int i = 0, size = activeViews.size(); i < size; ++i) {
                activeViews.get(i).reset();
            }
        }

    }

    /**
     * Static, and holds the activity only weakly, so a running save does not keep a closed
     * activity alive. Each callback returns early if the activity is gone.
     */
    static class SaveImageTask extends AsyncTask<String, Void, String> {

        private WeakReference<IMImageViewActivity> activityRef;
        /**
         * Stays null if the activity was gone at onPreExecute.
         */
        Dialog progressDialog;

        public SaveImageTask(IMImageViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            IMImageViewActivity activity = activityRef.get();
            if (activity != null) {
                // Blocks repeat taps while the save runs. showSaveResult turns clicks back on for
                // both success and failure.
                activity.saveButton.setClickable(false);
                progressDialog = activity.showProgressDialog("保存中...", new ImageLoadCancelListener(SaveImageTask.this));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return saveImage(params);
        }

        /**
         * Runs on the worker thread. Returns the cache directory path when the target file exists
         * afterwards, or null, which showSaveResult treats as failure.
         */
        protected String saveImage(String... params) {

            String fileName = CacheKeyUtils.cacheKey(params[0]);
            fileName = fileName + ".jpg";
            String cacheDir = CacheManager.getMessageCacheDir();
            File imageFile = new File(cacheDir, fileName);

            File file;
            // When the network is up, downloadIfAbsent runs first so the bitmap cache may hold the
            // file; both branches then read the same cache entry.
            if (!NetworkUtil.isNetworkAvailable() || !FileDownloader.downloadIfAbsent(params[0])) {
                file = BitmapCache.getInstance().getFile(params[0]);
            } else {
                file = BitmapCache.getInstance().getFile(params[0]);
            }

            // A missing or empty cached file is not copied, so a save that was never made leaves
            // imageFile absent and the method returns null.
            if (file.exists() && file.length() > 0)
                IoUtils.copyFile(file, imageFile);

            if (imageFile.exists()) {
                IMImageViewActivity activity = activityRef.get();
                // The media scanner gets the new file only while the activity is still alive; the
                // path is returned either way.
                if (activity != null)
                    Toaster.notifyMediaScanner(activity, Uri.fromFile(imageFile));
            } else
                cacheDir = null;
            return cacheDir;
        }

        @Override
        protected void onPostExecute(String fileUri) {
            showSaveResult(fileUri);
        }

        /**
         * Runs on the main thread. Does nothing if the activity has gone, including closing the
         * dialog.
         */
        protected void showSaveResult(String fileUri) {
            IMImageViewActivity activity = activityRef.get();
            if (activity != null) {
                activity.dismissDialog(progressDialog);
                if (fileUri == null) {
                    ActivityNavigator.showToast("保存图片失败，请重试！");
                    activity.saveButton.setClickable(true);
                } else {
                    ActivityNavigator.showToast("图片已经保存到您的相册中");
                    activity.saveButton.setClickable(true);
                    activity.saveButton.setText("已保存");
                }
            }
        }


    }

}
