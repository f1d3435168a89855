/*
 * A pending post to one or more classes: text content, a JSON description of target classes, a
 * message type and attachments, kept while its upload runs. toJsonString and
 * parseUploadClassStateItemFromDB form a round trip for database storage.
 * getUploadAttachmentJsonArrayString and getAttachmentItemFromJsonArray form a second round trip
 * for the attachment JSON sent over the network. convertToClassState expands the item into one
 * ClassState per target class. currentRetryTime, isSendError and isForceStop decide isAllowRetry
 * and isAllowUpload, and setIsSendError and setForceStop pass their effect down to the
 * attachments.
 */
package com.sytalor.im.model;

import android.text.TextUtils;
import android.util.Log;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.im.util.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地直接保存发说说的model，不影响库
 * 随时准备保存到数据库上去
 */

public class UploadClassStateItem implements Serializable {
    private static final long serialVersionUID = 100L;

    /**
     * With a value of 2, isAllowRetry holds while currentRetryTime is 0 or 1. After two
     * increaseRetryTime calls it turns false until setIsSendError(true) resets the count.
     */
    public static final int MAX_RETRY_TIME = 2;

    String content;
    String to_classes;
    /**
     * The 1 is always overwritten by the only constructor; it matches the default
     * parseUploadClassStateItemFromDB uses when msg_type is absent.
     */
    int msg_type = 1; // 默认区分旧版
    boolean isSendError = false;
    /**
     * volatile so that a setForceStop made on one thread is seen by another thread checking
     * isAllowRetry or isAllowUpload. toJsonString does not write it, so an item rebuilt from the
     * database starts not stopped.
     */
    private volatile boolean isForceStop = false; // 终止循环字段
    long time;

    public UploadClassStateItem(String content, String to_classes, int msgType) {
        this.content = content;
        this.to_classes = to_classes;
        this.msg_type = msgType;
        this.time = System.currentTimeMillis();
    }

    //可有,可无
    ArrayList<AttachmentItem> attachments = new ArrayList<>();

    public void addAttachmentList(ArrayList<AttachmentItem> list) {
        attachments.addAll(list);
    }

    /**
     * Not part of toJsonString, so a rebuilt item has id 0 until setId is called.
     * convertToClassState copies it into each ClassState as the message id.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public String getToClasses() {
        return to_classes;
    }

    public long getTime() {
        return time;
    }

    public int getMsgType() {
        return msg_type;
    }

    public ArrayList<AttachmentItem> getAttachments() {
        return attachments;
    }

    private JSONArray getAttachmentJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // Attachments whose toJsonObject returns null are left out, so the stored array can be
        // shorter than the list.
        for (AttachmentItem item : attachments) {
            JSONObject obj = item.toJsonObject();
            if (obj != null) {
                jsonArray.put(obj);
            }
        }
        return jsonArray;
    }

    private void parseAttachmentList(JSONArray jsonArray) {
        int length = jsonArray.length();
        // Each element is parsed on its own, so a JSONException skips only that element. Parsed
        // items are appended to the existing list rather than replacing it.
        for (int i = 0; i < length; i++) {
            try {
                AttachmentItem item = AttachmentItem.parseJsonFromDB(jsonArray.getJSONObject(i));
                attachments.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 保存到数据库里的jsonstring方法
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("currentRetryTime", currentRetryTime);
            obj.put("isSendError", isSendError);
            // Empty or null content is put as null, which removes the key, so it comes back as
            // null on reload. Other content is stored through TextHelper.encode and read back with
            // TextHelper.decode.
            obj.put("content", TextUtils.isEmpty(content) ? null : TextHelper.encode(content));
            obj.put("to_classes", to_classes);
            obj.put("msg_type", msg_type);
            obj.put("time", time);
            obj.put("attachments", getAttachmentJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    public static UploadClassStateItem parseUploadClassStateItemFromDB(String jsonStr) {
        // Returns null for a null or empty string, and also when the text is not a JSON object.
        // Missing fields fall back to defaults: retry count 0, msg_type 1, no send error and time
        // 0.
        if (!TextUtils.isEmpty(jsonStr)) {

            UploadClassStateItem item = null;
            try {
                JSONObject obj = new JSONObject(jsonStr);
                int currentRetryTime = obj.optInt("currentRetryTime", 0);
                int msgType = obj.optInt("msg_type", 1);
                boolean isSendError = obj.optBoolean("isSendError", false);
                String content = obj.optString("content", null);
                String to_classes = obj.optString("to_classes", null);
                long time = obj.optLong("time", 0);

                content = TextUtils.isEmpty(content) ? null : TextHelper.decode(content);

                item = new UploadClassStateItem(content, to_classes, msgType);
                item.currentRetryTime = currentRetryTime;
                item.isSendError = isSendError;
                item.time = time;
                // getJSONArray throws when attachments is absent. Because item is already built by
                // then, the catch still returns it, just without attachments.
                item.parseAttachmentList(obj.getJSONArray("attachments"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return item;
        }
        return null;
    }

    // ---以下为用于网络传输的多种附件上传用的json
    public String getUploadAttachmentJsonArrayString() {
        JSONArray array = new JSONArray();
        try {
            for (AttachmentItem item : attachments) {
                JSONObject obj = new JSONObject();
                obj.put("msg_type", item.msg_type);
                if (item.msg_type == 1) {
                    obj.put("url", item.attachmentUrl);
                } else if (item.msg_type == 2
                        || item.msg_type == 3) {
                    obj.put("url", item.attachmentUrl);
                    obj.put("duration", item.duration);
                } else if (item.msg_type == 4) {
                    obj.put("title", item.title);
                    obj.put("link", item.link);
                    String thumb = item.attachmentUrl;
                    if (thumb == null) {
                        thumb = "";
                    }
                    obj.put("thumb", thumb);
                }
                array.put(obj);
            }
        } catch (JSONException e) {
        }
        return array.toString();
    }

    /**
     * Reverses getUploadAttachmentJsonArrayString. The result has one slot per JSON element, and a
     * missing msg_type counts as 1. An unknown type leaves a null slot after logging. A type 4
     * thumb written as "" comes back as "", not null. Throws JSONException if an element is not an
     * object.
     */
    public static AttachmentItem[] getAttachmentItemFromJsonArray(JSONArray jsonArray) throws JSONException {
        AttachmentItem[] items = new AttachmentItem[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            AttachmentItem item = null;
            int type = obj.optInt("msg_type", 1);
            if (type == 1) {
                String url = obj.optString("url", null);
                item = new AttachmentItem(url, type);
            } else if (type == 2
                    || type == 3) {
                String url = obj.optString("url", null);
                int duration = obj.optInt("duration", 0);
                item = new AttachmentItem(url, duration, type);
            } else if (type == 4) {
                String title = obj.optString("title", null);
                String link = obj.optString("link", null);
                String thumb = obj.optString("thumb", null);
                item = new AttachmentItem(thumb, title, link, type);
            } else {
                // 永远也不会走到这里
                item = null;
                Log.e("BUG", "why has other type? can't exit");
            }
            items[i] = item;
        }
        return items;
    }

    // 重新置空该队列
    public void clearAttachments() {
        attachments.clear();
    }

    public ArrayList<ClassState> convertToClassState() {
        ArrayList<ClassState> list = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(to_classes);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String classId = object.getString("class_id");
                IMClass imc = ImDao.getClassInfo(classId);
                String toWhos;
                if (object.getInt("type") == 1) { // 全部
                    toWhos = "@全部";
                } else {
                    toWhos = object.getJSONArray("to_user").length() + "人";
                    toWhos = "@" + toWhos;
                }

                if (imc == null) {
                    Log.e("BUG", "class == null? class can't find may exit");
                    continue;
                }

                String userId = UserPrefs.getUserId();

                ClassState classState = new ClassState();
                classState.setAvatar(UserPrefs
                        .getStringPref("avatar_url"));
                classState.setMsgId(String.valueOf(id));
                classState.setUserId(userId);
                classState.setClassId(classId);
                classState.setClassName(imc.getClassName());
                // Uses the current time, not the stored time field.
                classState.setCreationDate(System.currentTimeMillis());
                classState.setIsPrivate(false);
                if (!isSendError) {
                    classState.setSendStatus(ClassState.STATUS_SENDING);
                } else {
                    classState.setSendStatus(ClassState.STATUS_ERROR);
                }
                classState.setReadCount(0);
                classState.setToWhos(toWhos);
                classState.setToWhosDetail(toWhos);
                classState.setSend_user_name(imc.getUserName());
                classState.setSend_user_id(userId);
                classState.setContent(content);
                classState.setSType(ClassState.TYPE_PUBLISHING);
                classState.setImages(null);
                classState.setCommentItems(null);
                classState.setDiggItems(null);
                classState.setReceiveItems(null);
                classState.setIsDigg(false);
                classState.setIsReceive(false);
                classState.setMsgType(msg_type);
                // toArray gives each ClassState its own array, but the AttachmentItem objects in
                // it are the ones this item holds, so changes to them are seen through every
                // ClassState. With no attachments, the ClassState's attachments stay unset.
                int aSize = attachments.size();
                if (aSize > 0) {
                    AttachmentItem[] attachmentItems = new AttachmentItem[aSize];
                    classState.setAttachments(attachments.toArray(attachmentItems));
                }
                list.add(classState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean isAllowRetry() {
        return !isForceStop && currentRetryTime < MAX_RETRY_TIME;
    }

    /**
     * Persisted by toJsonString and restored on reload, so retries counted before a restart still
     * count.
     */
    int currentRetryTime;

    public void increaseRetryTime() {
        currentRetryTime++;
        Log.e("SYTALOR", "主程序重试：" + content + " " + currentRetryTime);
    }

    /**
     * Unlike isAllowRetry, this ignores the retry count; it is false after a send error or a
     * forced stop.
     */
    public boolean isAllowUpload() {
        return !isSendError && !isForceStop;
    }

    public void setIsSendError(boolean isSendError) {
        this.isSendError = isSendError;
        // 该说说如果发送失败的时候， 所有未上传成功的附件都应该重置重试次数
        if (isSendError) {
            for (AttachmentItem item : attachments) {
                if (!item.isUploadSuccess) {
                    item.resetRetryTime();
                }
            }
            // Also zeroes this item's count, so isAllowRetry is true again unless the item was
            // force-stopped. Passing false only clears the flag and resets nothing.
            currentRetryTime = 0;
        }
    }

    public boolean isForceStop() {
        return isForceStop;
    }

    /**
     * One-way: nothing in this class clears isForceStop. Each attachment is told to stop as well.
     */
    public void setForceStop() {
        this.isForceStop = true;

        for (AttachmentItem item : attachments) {
            item.setForceStop();
        }
    }
}
