/*
 * Sends a receive request for a liked item in the background and reports the server's answer on
 * the UI thread. requestReceive posts the item type, item id and an optional class id, returning
 * the raw response or null when offline or when the request throws. showReceiveResult parses the
 * response, calls the callback only on a success code, toasts the server message for other codes,
 * and dismisses the supplied dialog in every case. Unlike DiggTask, it holds the activity directly
 * rather than weakly and does not touch the feed adapter's shared flag.
 */
package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveDiggTask extends AsyncTask<Integer, Integer, String> {

    private BaseActivity activity;
    private Dialog dialog;
    private String id = "";
    private String type = "";
    private String classId;
    private ReceiveDiggCallback callback;

    /**
     * activity and dialog must be non-null, because both are used to dismiss the dialog whatever
     * the outcome.
     */
    public ReceiveDiggTask(BaseActivity activity, String type, String id,
                           String classId, Dialog dialog, ReceiveDiggCallback callback) {
        this.activity = activity;
        this.type = type;
        this.id = id;
        this.dialog = dialog;
        this.callback = callback;
        this.classId = classId;
    }

    @Override
    protected String doInBackground(Integer... params) {
        return requestReceive(params);
    }

    @Override
    protected void onPostExecute(String response) {
        showReceiveResult(response);
    }

    protected String requestReceive(Integer... params) {
        String response = null;
        // With no network the request is never attempted and response stays null.
        if (NetworkUtil.isNetworkAvailable()) {
            String url = "https://api.campuschat.example/api/1.0/digg/receive";
            HashMap<String, String> args = new HashMap<String, String>();
            args.put("item_type", type);
            args.put("item_id", id);
            // A null or empty class id leaves the key out of the request.
            if (!TextUtils.isEmpty(classId))
                args.put("class_id", classId);
            try {
                response = HttpRequestHelper.postRequest(url, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    protected void showReceiveResult(String response) {
        // Null also arises when postRequest throws, yet the same network-unavailable toast is
        // shown.
        if (response == null) {
            ActivityNavigator.showToast("暂无网络，请检查网络");
            activity.dismissDialog(dialog);
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // Unlike DiggTask, there is no check for err_code: the parsed object goes straight
                // to fromResponse.
                ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
                if (errorCode == ApiErrorCode.SUCCESS) {
                    if (callback != null)
                        callback.onSuccess();
                } else {
                    ActivityNavigator.showToast(errorCode.getMessage());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ActivityNavigator.showToast("操作失败，请重试！");
            } finally {
                activity.dismissDialog(dialog);
            }
        }
    }

    /**
     * Called only on a success code, and receives no details from the response.
     */
    public interface ReceiveDiggCallback {
        void onSuccess();
    }

}
