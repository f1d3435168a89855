/*
 * Handles one incoming notice message on a background thread. It reads the message's typed
 * properties into an IMMessage, stores it, records a recent-conversation Notice for public-account
 * messages, and posts UI and system-notification messages to the chat service's handler. Messages
 * without a notify_type property are ignored. The notify type decides how the content is decoded,
 * whether the message is saved, the notification title and the handler message code. Like the chat
 * thread, it shares the service's subscribed flag and lastActiveTime, which limit system
 * notifications to one per 5000 ms unless one is forced.
 */
package com.sytalor.im.imservice;

import android.os.Bundle;
import android.os.Message;


import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.Article;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.ActivityNavigator;

import java.util.ArrayList;

import org.json.JSONObject;

class NoticeMessageThread extends Thread  {
    final IMChatService chatService;
    final org.jivesoftware.smack.packet.Message message;

    NoticeMessageThread(IMChatService chatService, org.jivesoftware.smack.packet.Message message) {
        this.chatService = chatService;
        this.message = message;
    }

    public void run() {
        IMMessage msg = new IMMessage();
        msg.setMsgTime(IMChatService.messageTime(message));
        if(message.getProperty("notify_type")!=null) {
            // The casts expect Integer properties. Once notify_type is present, a missing
            // message_type throws NullPointerException when it is unboxed.
            int notifyType = (Integer) message.getProperty("notify_type");
            int msgType = (Integer) message.getProperty("message_type");
            String classId = null;
            String content = "";
            // Notify types not listed here keep empty content and a null class id, but they are
            // still stored and handled below.
            switch (notifyType) {
                case IMMessage.NOTICE_TYPE_SYS:
                    content = ImageSizeUtil.decode(String.valueOf(message.getProperty("message_content")));
                    break;
                case IMMessage.NOTICE_TYPE_ADD_CLASS:
                    content = ImageSizeUtil.decode(String.valueOf(message.getProperty("message_content")));
                    break;
                case IMMessage.NOTICE_TYPE_CLASS_STATE:
                    // String.valueOf turns an absent class_id into the text "null" rather than a
                    // null reference.
                    classId = String.valueOf(message.getProperty("class_id"));
                    content = String.valueOf(message.getProperty("message_content"));
                    break;
                case IMMessage.NOTICE_TYPE_BEFORE_SYS:
                    // For pre-system notices, only the text and news types set content. Text is
                    // used as sent, while news is decoded first.
                    if (msgType == IMMessage.TYPE_SYS_TEXT) {
                        content = (String) message.getProperty("message_content");
                    } else if (msgType == IMMessage.TYPE_SYS_NEWS) {
                        content = ImageSizeUtil.decode((String) message.getProperty("message_content"));
                        msgType = IMMessage.TYPE_SYS_NEWS;
                    }
                    break;
            }
            msg.setNoticeType(notifyType);
            msg.setMsgType(msgType);
            msg.setClassId(classId);
            msg.setContent(content);
            msg.setMsgFrom(ImageSizeUtil.getLocalPart(message.getFrom())); // public accounts go by their id alone (broad_id)
            msg.setMsgTo(message.getTo());
            msg.setChatType(2);
            msg.setChatInOut(IMMessage.TYPE_CHAT_IN);

            // Message type 2 arrives already read, so it never takes the unread, time-based
            // notification path. Every other type starts unread.
            if(2 == msgType)
                msg.setReadStatus(IMMessage.STATUS_READ);
            else
                msg.setReadStatus(IMMessage.STATUS_UNREAD);
            msg.setSendStatus(IMMessage.SEND_SUCCESS);

            //保存消息到db
            long msgId = 0;
            // Class-state notices are never saved, so their msgId stays 0, and their UI message is
            // also skipped further down.
            if (notifyType != IMMessage.NOTICE_TYPE_CLASS_STATE) {
                msgId = MessageDao.insertMessage(msg);
            }
            try{
                if (IMMessage.NOTICE_TYPE_SYS == notifyType){
                    // System notice content is parsed as JSON only to read "sync". Content that is
                    // not JSON lands in the empty catch, and a missing key gives the default 0, so
                    // no sync starts in either case.
                    JSONObject object = new JSONObject(content);
                    int sync = object.optInt("sync", 0);
                    if (sync == 1) {
                        //通知用户重新拉去通知中心的通知详情。
                        ActivityNavigator.startSchoolMessageSync();
                    }
                }
            }catch(Exception e) {}
            msg.setId(msgId);
            //最近消息
            String content_showlist = null;
            String title = null;
            boolean passMenuNoticeFilter = false;
            if(IMMessage.NOTICE_TYPE_BEFORE_SYS == notifyType) {
                // A pre-system notice from an unknown public account returns here. By then the
                // message is already saved, but no notice or UI message has been sent.
                BroadUser broadUser = ImDao.getBroadUser(msg.getMsgFrom(),false);
                if(broadUser == null)
                    return;

                if(msg.getMsgType() == IMMessage.TYPE_SYS_NEWS) {
                    //解析图文消息
                    ArrayList<Article> articles = Article.parseArticleFromJson(msg.getContent());
                    msg.setArticles(articles);
                    // When the news JSON yields no article list, the message becomes empty system
                    // text. This happens after the database insert, so only the in-memory copy
                    // sent to the UI changes.
                    if(articles == null){
                        msg.setContent("");
                        msg.setMsgType(IMMessage.TYPE_SYS_TEXT);

                    }
                }
                Notice notice = new Notice();
                notice.setAvatar(broadUser.getAvatarUrl());
                title = broadUser.getName();
                notice.setTitle(title);
                notice.setFrom(msg.getMsgFrom());
                notice.setTo(msg.getMsgTo());
                notice.setNoticeTime(msg.getMsgTime());
                notice.setNoticeType(msg.getChatType());
                content_showlist = "发来新消息";
                notice.setContent(content_showlist);
                notice.setBroadUser(broadUser);
                //保存到通知中心
                long noticeid = NoticeDao.saveOrUpdateNotice(notice);
                notice.setId(noticeid);

            }
            //加班级通知 系统通知
            else if(IMMessage.NOTICE_TYPE_ADD_CLASS == notifyType) {
                title = "加班级通知，请点击查看";
                content_showlist = "";
            }else if(IMMessage.NOTICE_TYPE_SYS == notifyType) {
                title = "有系统通知，请及时查看";
                content_showlist = "";
            } else if(IMMessage.NOTICE_TYPE_CLASS_STATE == notifyType){
                title = "有新班级动态，请及时查看";
                content_showlist = "";
            }

            //调用通知显示
            Message uiNotice = new Message();
            // Pre-system notices use MSG_SYS_MESSAGE. The other three handled types use
            // MSG_NEW_MESSAGE and also force a system notification. Any other notify type leaves
            // what at its default value of 0.
            if (IMMessage.NOTICE_TYPE_BEFORE_SYS == notifyType) {
                uiNotice.what = IMChatService.MSG_SYS_MESSAGE;
            } else if (IMMessage.NOTICE_TYPE_SYS == notifyType || IMMessage.NOTICE_TYPE_ADD_CLASS == notifyType || notifyType == IMMessage.NOTICE_TYPE_CLASS_STATE) {
                passMenuNoticeFilter = true;
                uiNotice.what = IMChatService.MSG_NEW_MESSAGE;
            }
            // Class-state notices send no UI message, only the system notification.
            if(notifyType != IMMessage.NOTICE_TYPE_CLASS_STATE){
                uiNotice.obj = msg;
                this.chatService.handler.sendMessage(uiNotice);
            }
            if (this.chatService.subscribed) {
                passMenuNoticeFilter = true;
                this.chatService.subscribed = false;
            }
            long curTime = System.currentTimeMillis();
            // Worked case: an unread pre-system notice arriving 6000 ms after lastActiveTime
            // passes the time test and alerts. The same notice arriving 2000 ms after it alerts
            // only if subscribed was set.
            if (passMenuNoticeFilter || (msg.getReadStatus() == IMMessage.STATUS_UNREAD && curTime - this.chatService.lastActiveTime > 5000)) {
                this.chatService.lastActiveTime = curTime;
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("content", content_showlist);
                // Position 0 marks class-state alerts and 1 marks all others. The chat thread also
                // sends 1.
                if (notifyType == IMMessage.NOTICE_TYPE_CLASS_STATE)
                    bundle.putInt("position", 0);
                else
                    bundle.putInt("position", 1);
                Message uiNoticeMenu = new Message();
                uiNoticeMenu.what = IMChatService.MSG_NOTIFY;
                uiNoticeMenu.obj = bundle;
                this.chatService.handler.sendMessage(uiNoticeMenu);
            }
        }

    }
}
