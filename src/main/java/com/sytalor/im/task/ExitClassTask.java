/*
 * Asks the server to remove the user from a class and, on success, deletes the class locally, then
 * reports through toasts and an optional callback. exitClass runs off the main thread and yields
 * null for no network, true for success, or false for any error, keeping the server's message in
 * errorMsg when there is one. showExitClassResult maps these three values to toasts on the UI
 * thread. setCallback has to be called before the task finishes for the callback to see the
 * result.
 */
package com.sytalor.im.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ExitClassTask extends AsyncTask<Integer, Integer, Boolean> {

    private String classId;
    /**
     * Written on the background thread only when the server answers with a non-success code, and
     * read later on the UI thread, where a non-empty value replaces the generic failure toast.
     */
    private String errorMsg;
    ExitClassCallback callback;

    @Override
    protected Boolean doInBackground(Integer... params) {
        return exitClass(params);
    }

    @Override
    protected void onPostExecute(Boolean ret) {
        showExitClassResult(ret);
    }

    public ExitClassTask(String classId) {
        this.classId = classId;
    }

    protected Boolean exitClass(Integer... params) {
        if (!NetworkUtil.isNetworkAvailable()) return null;
        boolean ret = false;
        HashMap<String, String> args = new HashMap<String, String>();
        // Appending an empty string turns a null class id into the text null rather than a null
        // value.
        args.put("class_id", classId + "");
        try {
            String response = HttpRequestHelper.postRequest(
                    "https://203.0.113.10/api/v1/class/exit", args);
            // A response that does not parse, any exception from the request, or a failure in the
            // local delete lands in the catch, leaving ret false and errorMsg unset, so the
            // generic failure toast appears.
            JSONObject json = new JSONObject(response);
            ApiErrorCode errorCode = ApiErrorCode.fromResponse(json);
            if (errorCode == ApiErrorCode.SUCCESS) {
                ImDao.deleteClass(classId + "");
                ret = true;
            } else {
                errorMsg = errorCode.getMessage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    protected void showExitClassResult(Boolean res) {
        // Null means no network, and in that case the callback is not invoked.
        if (res == null) {
            ActivityNavigator.showToast("暂无网络，请检查网络");
        } else {
            if (res) {
                ActivityNavigator.showToast("退出班级成功！");
            } else {
                if (!TextUtils.isEmpty(errorMsg)) {
                    ActivityNavigator.showToast(errorMsg);
                } else {
                    ActivityNavigator.showToast("操作失败，请重试！");
                }
            }
            // The callback runs for both true and false results, despite its name.
            if (callback != null) {
                callback.onSuccess(res);
            }
        }

    }

    public interface ExitClassCallback {
        void onSuccess(boolean isSuccess);
    }

    public void setCallback(ExitClassCallback callback) {
        this.callback = callback;
    }

}
