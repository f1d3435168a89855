/*
 * Sends a POST to the app server and returns the response body as a string. postRequest adds the
 * device id, app version and device type to every request, plus the user id and access token when
 * logged in. It turns IO failures into SdkException.
 */
package com.sytalor.im.util;

import com.sytalor.im.base.App;
import com.sytalor.im.sdk.api.ApiUrls;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.FileDownloader;
import com.sytalor.im.sdk.image3.HttpClient;
import com.sytalor.im.sdk.image3.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 普通的http请求
 * 
 */
public class HttpRequestHelper extends FileDownloader {
    /**
     * post提交
     * 
     * @param url
     *            请求的URL
     * @param params
     *            请求的参数，为空会创建新的Map
     * @return 请求返回的内容
     */
    public static String postRequest(String url, Map<String, String> params) throws SdkException {
        String deviceId = DeviceUtil.getDeviceId();
        final int version = NetworkUtil.getVersionCode();
        final int deviceType = DeviceUtil.getDeviceKind();
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // These puts write into the caller's map, so a map passed in keeps the added keys after
        // the call.
        params.put("device_id", deviceId);
        params.put("version", version + "");
        params.put("device_type", deviceType + "");
        if (UserPrefs.isLoggedIn()) {
            params.put("user_id", UserPrefs.getUserId());
            params.put("access_token", UserPrefs.getAccessToken());
        }

        HttpClient httpClient = new HttpClient();
        httpClient.setConnectTimeout(20000);
        httpClient.setReadTimeout(8000);
        try {
            return httpClient.post(ApiUrls.toServer(url), params);
        } catch (IOException e) {
            if (App.debugEnabled) e.printStackTrace();
            // Any IOException becomes one fixed user-facing message; the stack trace prints only
            // when debugEnabled is set.
            throw new SdkException("网络异常，请重试！");
        } finally {
            // Runs on both success and failure, so the client is closed before the method returns
            // or throws.
            httpClient.close();
        }
    }
}
