package com.sytalor.im.model;

import java.io.Serializable;

/**
 * 公众账号. Stored in broad_user (see BroadUserTable) and carried by Notice, so it is
 * Serializable like Notice.
 */
public class BroadUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String broadId, name, nameCode, info, avatarUrl;
    private int level;
    private boolean isAttention;// 是否关注

    public String getBroadId() {
        return broadId;
    }

    public void setBroadId(String broadId) {
        this.broadId = broadId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public void setNameCode(String nameCode) {
        this.nameCode = nameCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isAttention() {
        return isAttention;
    }

    /**
     * 1 means followed, as in the is_attention field of the server and the database column.
     */
    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention == 1;
    }
}
