package com.sytalor.im.model;

import android.text.TextUtils;
import android.util.Log;

import com.sytalor.im.util.TextHelper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentItem implements Serializable {

    private static final long serialVersionUID = 101L;

    private static final int MAX_RETRY_TIME = 2;

    public String title;
    public String link;
    public String attachmentUrl;
    public String filePath;
    public String fileKey;
    public int duration;
    int currentRetryTime = 0;
    public int msg_type;
    public boolean isUploadSuccess;//是否本次成功上传

    private volatile boolean isForceStop = false;

    public AttachmentItem(String attachmentUrl, String title, String link, int msgType) {
        this.title = title;
        this.attachmentUrl = attachmentUrl;
        this.link = link;
        this.msg_type = msgType;
        isUploadSuccess = true;
    }

    public AttachmentItem(String fileKey, String filePath, String attachmentUrl, int duration, int msgType) {
        this.fileKey = fileKey;
        this.filePath = filePath;
        this.attachmentUrl = attachmentUrl;
        this.duration = duration;
        this.msg_type = msgType;
        isUploadSuccess = false;
    }

    public AttachmentItem(String attachmentUrl, int duration, int msgType) {
        this.attachmentUrl = attachmentUrl;
        this.duration = duration;
        this.msg_type = msgType;
        isUploadSuccess = false;
    }

    public AttachmentItem(String path, int type) {
        this.attachmentUrl = path;
        this.msg_type = type;
        isUploadSuccess = false;
    }

    public void resetRetryTime() {
        currentRetryTime = 0;
    }

    public JSONObject toJsonObject() {
        JSONObject result = new JSONObject();
        try {
            result.put("msg_type", msg_type);
            result.put("isUploadSuccess", isUploadSuccess);
            result.put("duration", duration);
            result.put("currentRetryTime", currentRetryTime);
            result.put("fileKey", fileKey);
            result.put("filePath", filePath);
            result.put("attachmentUrl", attachmentUrl);
            result.put("title", TextUtils.isEmpty(title) ? null : TextHelper.encode(title));
            result.put("link", link);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static AttachmentItem parseJsonFromDB(JSONObject json) {
        int msgType = json.optInt("msg_type", 1);
        boolean isUploadSuccess = json.optBoolean("isUploadSuccess", false);
        int duration = json.optInt("duration", 0);
        int currentRetryTime = json.optInt("currentRetryTime", 0);
        String fileKey = json.optString("fileKey", null);
        String filePath = json.optString("filePath", null);
        String attachmentUrl = json.optString("attachmentUrl", null);
        String title = json.optString("title", null);
        String link = json.optString("link", null);

        AttachmentItem item = new AttachmentItem(fileKey, filePath, attachmentUrl, duration, msgType);
        item.isUploadSuccess = isUploadSuccess;
        item.currentRetryTime = currentRetryTime;
        item.title = TextUtils.isEmpty(title) ? null : TextHelper.decode(title);
        item.link = link;
        return item;
    }

    public boolean isAllowRetry() {
        return currentRetryTime < MAX_RETRY_TIME;
    }

    public void increaseRetryTime() {
        currentRetryTime++;
        Log.e("DEMOAPP", "附件重试：" + filePath + " " + currentRetryTime);
    }

    public boolean isForceStop() {
        return isForceStop;
    }

    public void setForceStop() {
        isForceStop = true;
    }

}
