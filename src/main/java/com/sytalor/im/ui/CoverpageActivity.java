/*
 * Splash screen that prepares app data before moving on. onCreate records the start time, reads a
 * deep-link path into App.pendingScanText and imports the bundled region tree into RegionDao when
 * the table is empty. InitTask then runs, directly or from RegionLoadTask after the import. It
 * checks for a version upgrade and, for a logged-in user, deletes expired temp talk times, sets
 * App.isTeacher from the stored classes and may start CoverpageLoadTask. It keeps the splash up
 * until at least 2500 ms after onCreate before posting CoverpageJumpRunnable.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.db.RegionDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.Region;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverpageActivity extends Activity {
    /**
     * Set in onCreate; onInitFinished measures the minimum splash time from it.
     */
    private long startTime;

    class InitTask extends AsyncTask<String, Integer, String> {
        WeakReference<Activity> activityRef;
        boolean firstRun = true;
        boolean isOnline = false;
        final CoverpageActivity owner;

        /**
         * Saves the screen size when DeviceUtil reports a status bar height of 0.
         */
        public InitTask(Activity activity) {
            this.owner = CoverpageActivity.this;
            this.activityRef = new WeakReference<Activity>(activity);
            if (DeviceUtil.getStatusBarHeight() == 0)
                DeviceUtil.saveScreenSize(activity);
        }

        @Override
        protected String doInBackground(String... params) {
            App.getInstance().checkVersionUpgrade();
            isOnline = UserPrefs.isLoggedIn();
            if (isOnline) {
                ImDao.deleteExpiredTempTalkTimes();
                ArrayList<IMClass> classes = ImDao.getAllClasses();
                // firstRun ends true when at least one class is stored and false otherwise;
                // CoverpageLoadTask starts only in the first case, and only with the network up.
                if (classes.size() > 0) {
                    firstRun = true;
                    // The loop ends with isTeacher true only if some class is joined as a
                    // teacher. Each class that does not match resets it to false until a match
                    // breaks the loop.
                    for (IMClass imClass : classes) {
                        if (imClass.isHasJoinClass() && imClass.isTeacher()) {
                            App.isTeacher = true;
                            break;
                        }
                        App.isTeacher = false;
                    }
                } else {
                    firstRun = false;
                }
                if (firstRun) {
                    if (NetworkUtil.isNetworkAvailable()) {
                        new CoverpageLoadTask(this).start();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onInitFinished(result);
        }

        /**
         * Pads the splash to 2500 ms from startTime: if init took 900 ms the jump is posted after
         * 1600 ms, and if it took 3000 ms it is posted at once.
         */
        protected void onInitFinished(String result) {
            long time = System.currentTimeMillis() - startTime;
            long timeout = (time < 2500L ? 2500L - time : 0);
            new Handler().postDelayed(new CoverpageJumpRunnable(this), timeout);
        }

    }

    class RegionLoadTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... regionId) {
            return readRegionJson(regionId);
        }

        @Override
        protected void onPostExecute(String json) {
            onRegionsLoaded(json);
        }

        /**
         * Reads the whole region.json asset into one UTF-8 string, sizing the buffer by
         * available(); any failure is printed and yields an empty string.
         */
        protected String readRegionJson(Integer... regionID) {
            String res = "";
            InputStream in = null;
            try {
                in = getResources().getAssets().open("region.json");
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                res = EncodingUtils.getString(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return res;
        }

        /**
         * An empty string shows a failure toast and returns, so on that path InitTask is not
         * started. Valid JSON is flattened and inserted; on a JSONException the error is printed,
         * nothing is inserted, and InitTask still runs.
         */
        protected void onRegionsLoaded(String json) {
            try {
                if (!TextUtils.isEmpty(json)) {
                    ArrayList<Region> regions = new ArrayList<Region>();
                    parseRegions(new JSONArray(json), regions);
                    RegionDao.insertRegions(regions);
                } else {
                    ActivityNavigator.showToast("操作失败，请重试！");
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            TaskExecutor.execute(new InitTask(CoverpageActivity.this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coverpage);
        startTime = System.currentTimeMillis();
        // Refreshes the analytics agent's online configuration.
        com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Only URIs matching the checked scheme, host and /c/ path prefix set App.pendingScanText
        // to the last path segment, before InitTask runs.
        if (uri != null && "sytalor".equalsIgnoreCase(uri.getScheme())
            && "campus.example".equalsIgnoreCase(uri.getHost())) {
            String path = uri.getPath();
            if (path.startsWith("/c/")) {
                App.pendingScanText = uri.getLastPathSegment();
            }
        }
        // The regions are imported once, while the table is empty; RegionLoadTask then runs InitTask.
        if (RegionDao.countRegions() == 0)
            TaskExecutor.execute(new RegionLoadTask());
        else
            TaskExecutor.execute(new InitTask(this));
        // The IM process service is started whichever branch ran above.
        ImConnectionManager.startIMProcessService(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Flattens the nested region tree depth first, adding each region before its children: a
     * province with two cities becomes [province, city1, city2]. A missing field makes getInt or
     * getString throw a JSONException, which ends the whole parse.
     */
    private void parseRegions(JSONArray regionArray, List<Region> regionList) throws JSONException {
        for (int i = 0; i < regionArray.length(); i++) {
            JSONObject regionObject = regionArray.getJSONObject(i);
            Region region = new Region();
            int rid = regionObject.getInt("region_id");
            int pid = regionObject.getInt("parent_id");
            String name = regionObject.getString("region_name");
            int type = regionObject.getInt("region_type");
            int aid = regionObject.getInt("agency_id");
            region.setRegionId(rid);
            region.setParentId(pid);
            region.setRegionName(name);
            region.setRegionType(type);
            region.setAgencyId(aid);
            regionList.add(region);
            if (regionObject.has("children")) {
                JSONArray children = regionObject.getJSONArray("children");
                if (children != null && children.length() > 0) {
                    parseRegions(children, regionList);
                }
            }
        }
    }

    /**
     * Back closes the splash only when no network is available; with a network the press does
     * nothing.
     */
    @Override
    public void onBackPressed() {
        if (!NetworkUtil.isNetworkAvailable()) {
            finish();
        }
    }
}
