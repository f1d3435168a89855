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
        Object timeProp = message.getProperty("message_time");
        msg.setMsgTime(timeProp instanceof Long ? (Long)timeProp : System.currentTimeMillis());
        if(message.getProperty("notify_type")!=null) {
            int notifyType = (Integer) message.getProperty("notify_type");
            int msgType = (Integer) message.getProperty("message_type");
            String classId = null;
            String content = "";
            switch (notifyType) {
                case 1:
                    content = ImageSizeUtil.decode(String.valueOf(message.getProperty("message_content")));
                    break;
                case 2:
                    content = ImageSizeUtil.decode(String.valueOf(message.getProperty("message_content")));
                    break;
                case 3:
                    classId = String.valueOf(message.getProperty("class_id"));
                    content = String.valueOf(message.getProperty("message_content"));
                    break;
                case 10:
                    if (msgType == 3) {
                        content = (String) message.getProperty("message_content");
                    } else if (msgType == 4) {
                        content = ImageSizeUtil.decode((String) message.getProperty("message_content"));
                        msgType = 4;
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
            msg.setChatInOut(0);

            if(2 == msgType)
                msg.setReadStatus(0);
            else
                msg.setReadStatus(1);
            msg.setSendStatus(0);

            //保存消息到db
            long msgId = 0;
            if (notifyType != 3) {
                msgId = MessageDao.insertMessage(msg);
            }
            try{
                if (1 == notifyType){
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
            if(10 == notifyType) {
                BroadUser broadUser = ImDao.getBroadUser(msg.getMsgFrom(),false);
                if(broadUser == null)
                    return;

                if(msg.getMsgType() == 4) {
                    //解析图文消息
                    ArrayList<Article> articles = Article.parseArticleFromJson(msg.getContent());
                    msg.setArticles(articles);
                    if(articles == null){
                        msg.setContent("");
                        msg.setMsgType(3);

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
            else if(2 == notifyType) {
                title = "加班级通知，请点击查看";
                content_showlist = "";
            }else if(1 == notifyType) {
                title = "有系统通知，请及时查看";
                content_showlist = "";
            } else if(3 == notifyType){
                title = "有新班级动态，请及时查看";
                content_showlist = "";
            }

            //调用通知显示
            Message uiNotice = new Message();
            if (10 == notifyType) {
                uiNotice.what = 2;
            } else if (1 == notifyType || 2 == notifyType || notifyType == 3) {
                passMenuNoticeFilter = true;
                uiNotice.what = 1;
            }
            if(notifyType != 3){
                uiNotice.obj = msg;
                this.chatService.handler.sendMessage(uiNotice);
            }
            if (this.chatService.subscribed) {
                passMenuNoticeFilter = true;
                this.chatService.subscribed = false;
            }
            long curTime = System.currentTimeMillis();
            if (passMenuNoticeFilter || (msg.getReadStatus() == 1 && curTime - this.chatService.lastActiveTime > 5000)) {
                this.chatService.lastActiveTime = curTime;
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("content", content_showlist);
                if (notifyType == 3)
                    bundle.putInt("position", 0);
                else
                    bundle.putInt("position", 1);
                Message uiNoticeMenu = new Message();
                uiNoticeMenu.what = 3;
                uiNoticeMenu.obj = bundle;
                this.chatService.handler.sendMessage(uiNoticeMenu);
            }
        }

    }
}
