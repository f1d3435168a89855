package com.sytalor.im.model;

import java.io.Serializable;

/**
 * 动态 动态墙
 */
public class ClassState implements Serializable {

    private static final long serialVersionUID = -4149250239588028867L;

    public static final int STATUS_SENDING = 1;
    public static final int STATUS_ERROR = 2;

    public static final int TYPE_NULL = -1;
    public static final int TYPE_OTHERS = 0;
    public static final int TYPE_TEXT_IMAGE = 1;
    public static final int TYPE_SOUND = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_WEB_LINK = 4;

    public static final int TYPE_PUBLISHING = -2;

    // 动态分类
    public static final int TYPE_TONGZHI = 1;
    public static final int TYPE_ZUOYE = 4;
    public static final int TYPE_HUODONG = 3;
    public static final int TYPE_GONGGAO = 2;

    private int sendStatus, msgType, read_count, s_type;

    private long creationDate;
    private String msgId, content, userId, classId, className, to_whos, to_whos_detail, send_user_id, url_key;

    private String[] images;
    private AttachmentItem[] attachments;
    private CommentItem[] mCommentItems;
    private DiggItem[] mDiggItems, mReceiveItems;
    private boolean is_receive, is_digg, is_private, isTop, isBottom;
    private String send_user_name, avatar;
    private boolean isTeacher = false;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] images) {
        this.images = images;
    }

    public AttachmentItem[] getAttachments() {
        return attachments;
    }

    public void setAttachments(AttachmentItem[] attachments) {
        this.attachments = attachments;
    }

    public int getSType() {
        return s_type;
    }

    public void setSType(int s_type) {
        this.s_type = s_type;
    }

    public CommentItem[] getCommentItems() {
        return mCommentItems;
    }

    public void setCommentItems(CommentItem[] mCommentItems) {
        this.mCommentItems = mCommentItems;
    }

    public DiggItem[] getDiggItems() {
        return mDiggItems;
    }

    public void setDiggItems(DiggItem[] mDiggItems) {
        this.mDiggItems = mDiggItems;
    }

    public boolean isDigg() {
        return is_digg;
    }

    public void setIsDigg(boolean is_digg) {
        this.is_digg = is_digg;
    }

    public boolean isIs_private() {
        return is_private;
    }

    public void setIsPrivate(boolean is_private) {
        this.is_private = is_private;
    }

    public int getRead_count() {
        return read_count;
    }

    public void setReadCount(int read_count) {
        this.read_count = read_count;
    }

    public String getSendUserName() {
        return send_user_name;
    }

    public void setSend_user_name(String send_user_name) {
        this.send_user_name = send_user_name;
    }

    public String getToWhos() {
        return to_whos;
    }

    public void setToWhos(String to_whos) {
        this.to_whos = to_whos;
    }

    public String getToWhosDetail() {
        return to_whos_detail;
    }

    public void setToWhosDetail(String to_whos_detail) {
        this.to_whos_detail = to_whos_detail;
    }

    public String getSend_user_id() {
        return send_user_id;
    }

    public void setSend_user_id(String send_user_id) {
        this.send_user_id = send_user_id;
    }

    public DiggItem[] getReceiveItems() {
        return mReceiveItems;
    }

    public void setReceiveItems(DiggItem[] mReceiveItems) {
        this.mReceiveItems = mReceiveItems;
    }

    public boolean isReceived() {
        return is_receive;
    }

    public void setIsReceive(boolean is_receive) {
        this.is_receive = is_receive;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean bottom) {
        isBottom = bottom;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isTeacher() {
        return isTeacher;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setUrl_key(String url_key) {
        this.url_key = url_key;
    }

    public String getShareContent() {
        return content == null ? "示例分享" : "示例分享-" + content.substring(0, Math.min(content.length(), 50));
    }

    public String getShareImageUrl() {
        return attachments != null && attachments.length > 0 ? attachments[0].attachmentUrl
                : "http://static.demoapp.example/logo-share.png";
    }

    public String getShareStateUrl() {
        if (url_key == null) {
            url_key = "";
        }
        return url_key;
    }

}
