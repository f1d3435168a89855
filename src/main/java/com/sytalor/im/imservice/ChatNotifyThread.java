/*
 * Turns one incoming one-to-one chat message into a stored IMMessage on a background thread, then
 * records a recent-conversation Notice and posts UI messages to the chat service's handler. The
 * sender's local part must split on "_" into at least two parts that resolve to a known, unblocked
 * User, or nothing is stored. It reads and writes the service's subscribed flag and
 * lastActiveTime, which it shares with the notice thread to throttle system notifications.
 */
package com.sytalor.im.imservice;

import android.os.Bundle;
import android.os.Message;


import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;

class ChatNotifyThread extends Thread {
    final org.jivesoftware.smack.packet.Message message;
    final IMChatService chatService;

    ChatNotifyThread(IMChatService chatService, org.jivesoftware.smack.packet.Message message) {
        this.chatService = chatService;
        this.message = message;
    }

    public void run() {
        // A body holding the literal text "null" is treated like a missing body, so the message is
        // dropped before any parsing.
        if(message == null || message.getBody()==null || message.getBody().equals("null"))
            return;
        IMMessage msg = new IMMessage();

        String from = ImageSizeUtil.parseUserId(message.getFrom());
        String to = ImageSizeUtil.parseUserId(message.getTo());
        msg.setMsgFrom(from);
        msg.setMsgTo(to);
        msg.setChatType(IMMessage.TYPE_CHAT);
        msg.setChatInOut(IMMessage.TYPE_CHAT_IN);
        msg.setContent(message.getBody());
        msg.setSendStatus(IMMessage.SEND_SUCCESS);
        msg.setMsgTime(IMChatService.messageTime(message));
        int msgType = IMChatService.messageType(message);
        // Any type at or below TYPE_TEXT, including zero or negative values from messageType, is
        // stored as plain text.
        if(msgType<=IMMessage.TYPE_TEXT) {
            msgType = IMMessage.TYPE_TEXT;
        }
        msg.setMsgType(msgType);
        //5类型是命令类
        if (msgType == IMMessage.TYPE_SOUND) {
            // Sound-type content is also handed to sendCommand, and the message is still stored
            // and shown as usual.
            String content = msg.getContent();
            this.chatService.sendCommand(content);
        }
        int readStatus = IMMessage.STATUS_UNREAD;
        // A message whose sender equals the current user starts as read, so it can only reach the
        // system notification below through the subscribed flag.
        if (App.currentUserId != null && App.currentUserId.equals(from)) {
            readStatus = IMMessage.STATUS_READ;
        }
        msg.setReadStatus(readStatus);
        //补全身份
        String senderString = ImageSizeUtil.getLocalPart(from);
        if(senderString == null){
            return;
        }
        // For a local part like "12_3", idParts[0] is "12" and idParts[1] is "3", and these become
        // the two lookup keys. A local part without "_" drops the message.
        String[] idParts = senderString.split("_");
        if (idParts.length < 2) {
            return;
        }
        User contact = ImDao.getUser(idParts[0], idParts[1]);
        if (contact == null || contact.isBlocked()) {
            return;
        }
        msg.setUser(contact);
        if(contact.isTeacher()){
            contact.setTempTalkTimeForTeacher(contact.updateTeacherTempChatTime());
        }
        //存db
        long msgId = MessageDao.insertMessage(msg);
        msg.setId(msgId);
        //最近消息
        Notice notice = new Notice();
        notice.setAvatar(contact.getAvatar());
        String title = contact.getShowName();
        notice.setTitle(title);
        notice.setFrom(msg.getMsgFrom());
        notice.setTo(msg.getMsgTo());
        notice.setNoticeTime(msg.getMsgTime());
        notice.setNoticeType(msg.getChatType());
        String content_showlist = null;
        // Types other than text, image, sound and video leave the notice content unset.
        if(msg.getMsgType() == IMMessage.TYPE_TEXT) {
            content_showlist = msg.getContent();
        } else if(msg.getMsgType() == IMMessage.TYPE_IMAGE) {
            content_showlist = "[图片]";
        }else if(msg.getMsgType() == IMMessage.TYPE_SOUND) {
            content_showlist = "[语音]";
        }else if(msg.getMsgType() == IMMessage.TYPE_VIDEO) {
            content_showlist = "[视频]";
        }
        if (content_showlist != null) {
            notice.setContent(content_showlist);
        }
        notice.setUser(contact);
        long noticeid = NoticeDao.saveOrUpdateNotice(notice);
        notice.setId(noticeid);
        //通知UI
        Message uiMessage = new Message();
        uiMessage.what = IMChatService.MSG_NEW_MESSAGE;
        uiMessage.obj = msg;
        this.chatService.handler.sendMessage(uiMessage);

        long curTime = System.currentTimeMillis();
        // A system notification fires when the contact allows notifications and either subscribed
        // is set, which is a one-shot flag cleared here, or the message is unread and more than
        // 5000 ms have passed since lastActiveTime. For example, a second unread message 3 s after
        // the last alert only updates the UI.
        if ((this.chatService.subscribed ||
                ((readStatus == IMMessage.STATUS_UNREAD) && ((curTime - this.chatService.lastActiveTime) > 5000)))
                        && contact.isNotify()) {
            this.chatService.subscribed = false;
            // This repeats the split check made earlier, so it holds for every message that
            // reaches this point.
            if (ImageSizeUtil.getLocalPart(from).split("_").length >= 2) {
                Bundle bundle = new Bundle();
                bundle.putString("title", notice.getTitle());
                bundle.putString("content", notice.getContent());
                bundle.putInt("position", 1);
                Message uiNoticeMenu = new Message();
                uiNoticeMenu.what = IMChatService.MSG_NOTIFY;
                uiNoticeMenu.obj = bundle;
                this.chatService.handler.sendMessage(uiNoticeMenu);
            }
            // Resets the 5-second window that is shared with NoticeMessageThread.
            this.chatService.lastActiveTime = curTime;

        }
    }
}
