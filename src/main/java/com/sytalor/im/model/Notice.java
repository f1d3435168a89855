/*
 * Serializable, cloneable record of one notice entry: sender, receiver, title, content, avatar,
 * time and a count (noticeSum). It also holds references to a BroadUser, IMClass, User and
 * ChatRoom, to be filled according to the kind of entry that type names. The type field takes the
 * TYPE_ constants, while noticeType is a separate int with no constants in this class. clone is a
 * shallow copy, so copies share the referenced objects.
 */
package com.sytalor.im.model;

import java.io.Serializable;

/**
 * 用户通知记录模型
 */
public class Notice implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Values for the type field, from 0 to 6. TYPE_TITLE is 0, the same as the default of an unset
     * int, so a new Notice reads as TYPE_TITLE until setType is called.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CLASS_STATE = 1;// 圈子
    public static final int TYPE_CLASS_GROUP = 2; // 群聊
    public static final int TYPE_CLASS_PRIVATE_CHAT = 3; // 私聊
    public static final int TYPE_ADD_CLASS = 4; // 加入班级
    public static final int TYPE_APP_NOTICE = 5; // 应用小秘书
    public static final int TYPE_SYSTEM = 6;

    private long id;
    private String from;
    private String to;
    private String title;
    private String content;
    private int type;
    private String avatar;
    private long noticeTime;
    private int noticeSum;
    private BroadUser mBroadUser;
    private IMClass mIMClass;
    private User user;
    /**
     * Starts false; only setBottom changes it.
     */
    private boolean isBottom = false;

    private int noticeType;
    private ChatRoom room;
    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public int getNoticeSum() {
        return noticeSum;
    }

    public void setNoticeSum(int noticeSum) {
        this.noticeSum = noticeSum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ChatRoom getRoom() {
        return room;
    }

    public void setRooms(ChatRoom room) {
        this.room = room;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public BroadUser getBroadUser() {
        return mBroadUser;
    }

    public void setBroadUser(BroadUser mBroadUser) {
        this.mBroadUser = mBroadUser;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public IMClass getIMClass() {
        return mIMClass;
    }

    public void setIMClass(IMClass mIMClass) {
        this.mIMClass = mIMClass;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean isBottom) {
        this.isBottom = isBottom;
    }

    /**
     * Object.clone copies each field, so the clone holds the same BroadUser, IMClass, User and
     * ChatRoom instances as the original, and a change made to one of them through the copy is
     * seen by both. It is made public so that code outside the class can copy a notice.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
