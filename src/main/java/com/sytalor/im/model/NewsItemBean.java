package com.sytalor.im.model;

import java.io.Serializable;

/**
 * One news item. Serializable because it is passed as the "newsItem" extra and cached by
 * CacheStore.
 */
public class NewsItemBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemId, title, coverUrl, linkUrl, sourceName, creationDate;
    private boolean readed;// 是否已读

    /**
     * The news item's id, which its comments and likes are filed under.
     */
    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isReaded() {
        return readed;
    }

    public void setReaded(boolean readed) {
        this.readed = readed;
    }
}
