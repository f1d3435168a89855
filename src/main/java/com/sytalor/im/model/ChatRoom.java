package com.sytalor.im.model;

import com.sytalor.im.connection.ImConnectionManager;

import java.io.Serializable;

public class ChatRoom implements Serializable {

    private static final long serialVersionUID = -8454191924955083082L;

    public static final String CLASS_GROUP_ROOM_ID = "0";

    private String classId, roomId, roomName, userList, notice;
    private String[] userAvatars;
    private boolean isNotify, isBottom = false;
    private boolean isGag;// 是否被禁言

    public String getClassId() {
        return classId;
    }

    public boolean isTheSameChatRoom(ChatRoom room) {
        return room != null && classId.equals(room.getClassId()) && roomId.equals(room.getRoomId());
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getChatId() {
        return classId + "_" + roomId + "@conference." + ImConnectionManager.getDomain();
    }

    public String getUserList() {
        return userList;
    }

    public void setUserList(String userList) {
        this.userList = userList;
    }

    public String[] getUserAvatars() {
        return userAvatars;
    }

    public void setUserAvatars(String[] userAvatars) {
        this.userAvatars = userAvatars;
    }

    public boolean isNotify() {
        return isNotify;
    }

    public void setNotify(boolean notify) {
        isNotify = notify;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean bottom) {
        isBottom = bottom;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public boolean isGag() {
        return isGag;
    }

    public void setGag(boolean gag) {
        isGag = gag;
    }

}
