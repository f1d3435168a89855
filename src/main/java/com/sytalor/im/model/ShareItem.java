/*
 * Serializable description of shared content whose kind is chosen by shareType: text, an online or
 * local image, a web link, several images or spannable text. Custom writeObject and readObject
 * methods put a local image's Uri into the stream as a string.
 */
package com.sytalor.im.model;

import android.net.Uri;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ShareItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public static int TYPE_TEXT = 0;
    public static int TYPE_CHAT_IMAGE = 1; // 在线图片
    public static int TYPE_LOCAL_IMAGE = 2; // 本地图片
    public static int TYPE_WEB_LINK = 3; // 网页链接
    public static int TYPE_MULTIPLE_IMAGE = 4; // 多张图片
    public static int TYPE_SPANNABLE_STRING = 5;

    public int shareType;
    public Object shareContent;
    public String shareTitle;
    public String shareLink;


    /**
     * The stream holds type, title, content and link in this order. readObject reads them back in
     * the same order and needs the type first to know how to decode the content. For
     * TYPE_LOCAL_IMAGE, shareContent must be non-null, since toString is called on it.
     */
    private void writeObject(ObjectOutputStream s)
            throws IOException, ClassNotFoundException {
        s.writeInt(shareType);
        s.writeObject(shareTitle);
        if (shareType == TYPE_LOCAL_IMAGE) {
            // 本地图片的Uri以字符串形式写出
            s.writeObject(shareContent.toString());
        } else {
            s.writeObject(shareContent);
        }
        s.writeObject(shareLink);
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        shareType = s.readInt();
        shareTitle = (String) s.readObject();
        if (shareType == TYPE_LOCAL_IMAGE) {
            shareContent = Uri.parse((String) s.readObject());
        } else {
            shareContent = s.readObject();
        }
        shareLink = (String) s.readObject();
    }


}
