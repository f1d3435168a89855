package com.sytalor.im.model;

import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.util.UserPrefs;

import java.io.Serializable;

public class IMClass implements Serializable {

    private static final long serialVersionUID = 3697254414905125520L;

    public static final int TYPE_ALLOW_EVERYONE_TO_JOIN = 1;
    public static final int TYPE_SHOULD_VERIFY_TO_JOIN = TYPE_ALLOW_EVERYONE_TO_JOIN + 1;
    public static final int TYPE_ALLOW_NONE_TO_JOIN = TYPE_ALLOW_EVERYONE_TO_JOIN + 2;


    private String classId, className, shortName, displayName, classBackground, contactHashCode,
            schoolName, userName, classAvatar, showName, tags;
    private long lastSyncTime;
    private int roleId;

    private boolean isOpenClass;
    private String modules;
    private boolean isSelectAll = false, isSelectPart = false;
    private boolean isVerify;

    private int joinConfirmType;
    private int class_type;

    public IMClass() {
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFullName() {
        return className;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getContactHashCode() {
        return contactHashCode == null ? "" : contactHashCode;
    }

    public void setContactHashCode(String contactHashCode) {
        this.contactHashCode = contactHashCode;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getClassAvatar() {
        return classAvatar;
    }

    public void setClassAvatar(String classAvatar) {
        this.classAvatar = classAvatar;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getClassBackground() {
        return classBackground;
    }

    public void setClassBackground(String classBackground) {
        this.classBackground = classBackground;
    }

    public boolean isTeacher() {
        return roleId >= 1 && roleId <= 10;
    }

    public boolean isHasJoinClass() {
        return class_type == 0;
    }

    public String getClassGroupId() {
        return classId + "_" + ChatRoom.CLASS_GROUP_ROOM_ID + "@conference." + ImConnectionManager.getDomain();
    }

    public boolean isVerify() {
        return isVerify;
    }

    public void setVerify(final boolean isVerify) {
        this.isVerify = isVerify;
    }

    public String getModules() {
        return modules;
    }

    public void setModules(String modules) {
        this.modules = modules;
    }

    public boolean isSelectAll() {
        return isSelectAll;
    }

    public void setSelectAll(boolean selectAll) {
        isSelectAll = selectAll;
    }

    public boolean isSelectPart() {
        return isSelectPart;
    }

    public void setSelectPart(boolean selectPart) {
        isSelectPart = selectPart;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getJoinConfirmType() {
        return joinConfirmType;
    }

    public void setJoinConfirmType(int joinConfirmType) {
        this.joinConfirmType = joinConfirmType;
    }

    public int getClassType() {
        return class_type;
    }

    public void setClassType(int classType) {
        this.class_type = classType;
    }

    public static int getConfigClassStateBorder(String groupDomain, String uid) {
        int color = UserPrefs.getClassColor(groupDomain + "_" + uid, 4);
        return (color < 0 || color > 7) ? 4 : color;
    }

    public static void saveConfigClassStateBorder(String groupDomain, String uid, int colorIndex) {
        UserPrefs.putClassColor(groupDomain + "_" + uid, (colorIndex < 0 || colorIndex > 7) ? 4 : colorIndex);
    }

    public boolean isOpenClass() {
        return isOpenClass;
    }

    public void setIsOpenClass(boolean isOpenClass) {
        this.isOpenClass = isOpenClass;
    }

}
