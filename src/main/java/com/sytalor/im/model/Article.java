package com.sytalor.im.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图文消息中的一篇文章. Kept in IMMessage, so it is Serializable like IMMessage.
 */
public class Article implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title, description, picUrl, url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 解析图文消息. The content is a JSON array of {title, description, picUrl, url}. Returns null
     * when the content is not such an array or holds no article, so the caller shows the message
     * as plain text.
     */
    public static ArrayList<Article> parseArticleFromJson(String json) {
        ArrayList<Article> articles = null;
        try {
            JSONArray array = new JSONArray(json);
            if (array.length() > 0) {
                articles = new ArrayList<Article>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    Article article = new Article();
                    article.setTitle(item.optString("title", ""));
                    article.setDescription(item.optString("description", ""));
                    article.setPicUrl(item.optString("picUrl", ""));
                    article.setUrl(item.optString("url", ""));
                    articles.add(article);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            articles = null;
        }
        return articles;
    }
}
