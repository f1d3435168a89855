/*
 * Uploads a file in two steps: doInBackground() fetches an upload token from the API on a worker
 * thread, then onPostExecute() on the main thread starts the upload or shows a failure toast.
 * Completion reaches the ResultListener through UploadCallbackAdapter, and progress goes to
 * ThrottledProgressListener.
 */
package com.sytalor.im.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.api.ApiUrls;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

public class UploadTask extends AsyncTask {
    /**
     * Package-private so UploadCallbackAdapter can read it; when null, upload results are dropped.
     */
    ResultListener listener;
    private String uploadToken;
    private UploadManager uploader;
    private File file;
    private String key;
    private HashMap<String,String> params;

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchUploadToken();
    }


    @Override
    protected void onPostExecute(Object o) {
        upload((Boolean) o);
    }

    public UploadTask(File file, String key, HashMap<String,String> params, ResultListener listener) {
        this.file = file;
        this.key = key;
        this.params = params;
        this.listener = listener;
        this.uploader = new UploadManager(ApiUrls.uploadConfiguration());
    }

    /**
     * Returns null without network, true when the response reports SUCCESS with a non-empty data
     * token, and false on any other code, an empty token or an exception.
     */
    protected Boolean fetchUploadToken(Integer... unused) {
        if (!NetworkUtil.isNetworkAvailable()) {
            return null;
        }
        try {
            String responseJsonStr = HttpRequestHelper.postRequest("https://api.chat-service.example/api/1.0/user/get_uptoken", params);
            JSONObject responseJson = new JSONObject(responseJsonStr);
            ApiErrorCode errorCode = ApiErrorCode.fromResponse(responseJson);
            if (errorCode == ApiErrorCode.SUCCESS) {
                // Kept in the field so that upload() can use it later on the main thread.
                uploadToken = responseJson.optString("data", "");
                return !TextUtils.isEmpty(uploadToken);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void upload(Boolean fetchTokenResult) {
        // Null from a missing network and false from a failed fetch end in the same toast.
        if (fetchTokenResult==null||!fetchTokenResult) {
            ActivityNavigator.showToast("上传失败，请重试");
        } else {
            if(params==null) params = new HashMap<>();
            else params.clear();
            // The upload options set only a progress listener; the other options stay null or
            // false.
            uploader.put(file,key, uploadToken,new UploadCallbackAdapter(this)//完成后的回调
                    , new UploadOptions(
                                    null,
                                    null,
                                    false, new ThrottledProgressListener(this),
                                    null));
        }

    }


}
