/*
 * Serializable chat message record: sender, receiver, content, send and read status, chat kind,
 * timestamp and the group it came through. It also carries extension fields (user, message type,
 * direction, an untyped chat object, a temporary local file path, an article list) and notice
 * fields (notice type and class id). Every status and kind is a plain int whose values come from
 * the public constants, and nothing here checks that a stored value is one of them. The only logic
 * is getClassId, which never returns null, and compareTo, which looks only at msgTime with a
 * ten-minute threshold.
 */
package com.sytalor.im.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息模型
 */
public class IMMessage implements Serializable, Comparable<IMMessage> {
    /**
     * Fixed serial id, so serialized messages stay readable while the field set remains
     * compatible.
     */
    private static final long serialVersionUID = 4650607702244762042L;
    public static final int TYPE_CHAT_IN = 0;
    public static final int TYPE_CHAT_OUT = 1;

    public static final int TYPE_CHAT = 0;
    public static final int TYPE_GROUP_CHAT = 1;

    public static final int SEND_SUCCESS = 0;
    public static final int SEND_ERROR = 1;

    public static final int STATUS_READ = 0;
    public static final int STATUS_UNREAD = 1;


    private long _id;
    private String msgFrom;
    private String msgTo;
    private String content;
    private int sendStatus;
    private int chatType;
    private int readStatus;
    private long msgTime;
    private String msgGroupChatFrom; // 消息接收方的群

    /**
     * May be null: there is no initializer, and setArticles stores whatever list it is given.
     */
    private ArrayList<Article> mArticles;

    public static final String KEY_MESSAGE_CONTENT = "message_content";
    public static final String KEY_MESSAGE_TIME = "message_time";

    //以下为扩展字段
    private User mUser;
    private int msgType;
    private int chatInOut;
    /**
     * Untyped slot; any reader has to cast it to the type its writer stored.
     */
    private Object chatObj;
    private String tempFilePath;

    // --notice字段-BEGIN
    public static final String KEY_MESSAGE_TYPE = "message_type";
    public static final String KEY_CLASS_ID = "class_id";
    public static final String KEY_NOTICE_TYPE = "notify_type";

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_SYSTEM = 2;
    public static final int TYPE_SYS_TEXT = 3;
    public static final int TYPE_SYS_NEWS = 4;
    public static final int TYPE_SOUND = 5;
    public static final int TYPE_VIDEO = 6;

    public static final int NOTICE_TYPE_SYS = 1;
    public static final int NOTICE_TYPE_ADD_CLASS = 2;
    public static final int NOTICE_TYPE_CLASS_STATE = 3;
    public static final int NOTICE_TYPE_BEFORE_SYS = 10;

    private int noticeType;
    private String classId;
    // --notice字段-END

    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getChatInOut() {
        return chatInOut;
    }

    public void setChatInOut(int chatInOut) {
        this.chatInOut = chatInOut;
    }

    public String getMsgGroupChatFrom() {
        return msgGroupChatFrom;
    }

    public void setMsgGroupChatFrom(String msgGroupChatFrom) {
        this.msgGroupChatFrom = msgGroupChatFrom;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    //---时间排序相关---
    private static final long TIME_SPAN = 10 * 60 * 1000; //10分钟

    /**
     * Returns 1 only when this message is more than TIME_SPAN newer than other, and 0 in every
     * other case. For example, times 700000 and 0 give 1, while 600000 and 0 give 0 because the
     * difference must be strictly greater. Times 0 and 700000 also give 0.
     */
    @Override
    public int compareTo(IMMessage other) {
        return this.msgTime - other.msgTime > TIME_SPAN ? 1 : 0;
    }

    public String getTempFileLocalPath() {
        return tempFilePath;
    }

    public void setTempFileLocalPath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    public Object getChatObj() {
        return chatObj;
    }

    public void setChatObj(Object chatObj) {
        this.chatObj = chatObj;
    }

    public ArrayList<Article> getArticles() {
        return mArticles;
    }

    public void setArticles(ArrayList<Article> articles) {
        this.mArticles = articles;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    /**
     * Maps both null and empty classId to the empty string, so callers can use the result without
     * a null check; setClassId still stores the raw value.
     */
    public String getClassId() {
        if (TextUtils.isEmpty(classId)) {
            return "";
        }
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
