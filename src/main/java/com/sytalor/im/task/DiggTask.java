/*
 * Sends a like or unlike request for one item off the main thread and reports the outcome on the
 * UI thread. requestDigg posts the item type, item id and an optional class id to one of two
 * endpoints chosen by isDigg. It returns the raw response, or null when there is no network or the
 * request throws. showDiggResult then parses that response, calls the callback on success or
 * toasts an error, and dismisses the supplied dialog on every path. Most failure paths also set
 * the static ClassFeedAdapter.diggEnabled back to true, so this task shares that flag with the
 * feed adapter.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sytalor.im.adapter.ClassFeedAdapter;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiggTask extends AsyncTask<Integer, Integer, String> {

    /**
     * Invoked only after the server reports a success code, with the isDigg value the task was
     * built with, so the caller knows whether a like or an unlike went through.
     */
    public interface DiggCallback {
        void onSuccess(boolean isDigg);
    }

    private BaseActivity activity;
    private Dialog dialog;
    private String id = "";
    private String type = "";
    private String classId;
    private DiggCallback callback;
    /**
     * True selects the like endpoint and false the cancel endpoint; the same value is echoed to
     * the callback.
     */
    private boolean isDigg = true;

    public DiggTask(BaseActivity activity, String type, String id, Dialog dialog,
                    DiggCallback callback, boolean isDigg) {
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.dialog = dialog;
        this.callback = callback;
        this.isDigg = isDigg;
    }

    /**
     * Same as the first constructor, but also records a class id, which adds a class_id argument
     * to the request when it is non-empty.
     */
    public DiggTask(BaseActivity activity, String type, String id, String classId,
                    Dialog dialog, DiggCallback callback, boolean isDigg) {
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.dialog = dialog;
        this.callback = callback;
        this.isDigg = isDigg;
        this.classId = classId;
    }

    @Override
    protected String doInBackground(Integer... params) {
        return requestDigg(params);
    }

    @Override
    protected void onPostExecute(String response) {
        showDiggResult(response);
    }

    protected String requestDigg(Integer... params) {
        // Returning null here gives showDiggResult the same value as an exception from
        // postRequest, so both cases end up in its null branch.
        if (!NetworkUtil.isNetworkAvailable()) return null;
        String response = null;
        String url = isDigg ? "https://api.campuschat.example/api/1.0/digg/do"
                : "https://api.campuschat.example/api/1.0/digg/cancel";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("item_type", type);
        args.put("item_id", id);
        // A null or empty class id leaves the key out entirely, which is always the case with the
        // shorter constructor because classId stays null there.
        if (!TextUtils.isEmpty(classId))
            args.put("class_id", classId);
        try {
            response = HttpRequestHelper.postRequest(url, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    protected void showDiggResult(String response) {
        // Null covers both no network and a failed request, and either one shows the
        // network-unavailable toast; diggEnabled is reset so the user can tap again.
        if (response == null) {
            ActivityNavigator.showToast("暂无网络，请检查网络");
            activity.dismissDialog(dialog);
            ClassFeedAdapter.diggEnabled = true;
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // A response without err_code is not treated as success: no callback runs and only
                // the flag is reset.
                if (json.has("err_code")) {
                    ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
                    if (errorCode == ApiErrorCode.SUCCESS) {
                        if (callback != null)
                            callback.onSuccess(isDigg);
                    } else {
                        // A non-success code whose message is empty shows no toast.
                        if (!TextUtils.isEmpty(errorCode.getMessage())) {
                            ActivityNavigator.showToast(errorCode.getMessage());
                            ClassFeedAdapter.diggEnabled = true;
                        }
                    }
                } else {
                    ClassFeedAdapter.diggEnabled = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ActivityNavigator.showToast("操作失败，请重试！");
                ClassFeedAdapter.diggEnabled = true;
            } finally {
                // Runs after success, after an error code and after a JSON failure, so every
                // non-null response closes the dialog.
                activity.dismissDialog(dialog);
            }
        }
    }

}
