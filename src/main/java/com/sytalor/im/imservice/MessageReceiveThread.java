package com.sytalor.im.imservice;

import android.os.Bundle;
import android.os.Message;

import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;


class MessageReceiveThread extends Thread {

    final org.jivesoftware.smack.packet.Message packet;
    final IMChatService chatService;

    MessageReceiveThread(IMChatService service, org.jivesoftware.smack.packet.Message packet) {
        this.chatService = service;
        this.packet = packet;
    }

    @Override
    public void run() {
        if (packet != null && packet.getBody() != null && !packet.getBody().equals("null")) {
            IMMessage notificationMessage = new IMMessage();
            final String[] message_from_array = packet.getFrom().split("/");
            final String message_from = message_from_array[0];
            final String msg_group_from = message_from_array[1];
            final String message_to = packet.getTo().split("/")[0];
            // messages coming from the current user count as read
            final int readStatus = App.currentUserId != null && App.currentUserId.equals(message_from) ? IMMessage.STATUS_READ : IMMessage.STATUS_UNREAD;
            notificationMessage.setMsgFrom(message_from);
            notificationMessage.setMsgGroupChatFrom(msg_group_from);
            notificationMessage.setMsgTo(message_to);
            notificationMessage.setChatType(IMMessage.TYPE_GROUP_CHAT);
            notificationMessage.setChatInOut(IMMessage.TYPE_CHAT_IN);
            notificationMessage.setContent(packet.getBody());
            notificationMessage.setReadStatus(readStatus);
            notificationMessage.setSendStatus(IMMessage.SEND_SUCCESS);
            notificationMessage.setMsgTime(IMChatService.messageTime(packet));
            int message_type = IMChatService.messageType(packet);
            if (message_type <= IMMessage.TYPE_TEXT) {
                message_type = IMMessage.TYPE_TEXT;
            }
            notificationMessage.setMsgType(message_type);
            if (message_type == IMMessage.TYPE_SOUND) {
                chatService.sendCommand(notificationMessage.getContent());
            }
            notificationMessage.setId(MessageDao.insertMessage(notificationMessage));
            final String[] from_arr = ImageSizeUtil.getLocalPart(msg_group_from).split("_");
            User user = from_arr.length < 2 ? null : ImDao.getUser(from_arr[0], from_arr[1]);
            notificationMessage.setUser(user);

            final String[] roomIdParts = ImageSizeUtil.getLocalPart(message_from).split("_");
            final ChatRoom currRoom = roomIdParts.length < 2 ? null : ImDao.getChatRoom(roomIdParts[0], roomIdParts[1]);
            if (currRoom != null) {
                if (!ChatRoom.CLASS_GROUP_ROOM_ID.equals(currRoom.getRoomId())) {
                    ImDao.loadRoomAvatars(currRoom);
                }
                final String title = currRoom.getRoomName();
                Notice notice = new Notice();
                notice.setAvatar("");
                notice.setTitle(title);
                notice.setFrom(message_from);
                notice.setTo(message_to);
                if (user == null) {
                    final String body_content = "您有新消息，请查看";
                    notice.setContent(body_content);
                } else if (notificationMessage.getMsgType() == IMMessage.TYPE_TEXT) {
                    final String body_content = "" + user.getShowName() + ":" + notificationMessage.getContent();
                    notice.setContent(body_content);
                } else if (notificationMessage.getMsgType() == IMMessage.TYPE_IMAGE) {
                    notice.setContent(user.getShowName() + ":[图片]");
                } else if (notificationMessage.getMsgType() == IMMessage.TYPE_SOUND) {
                    notice.setContent(user.getShowName() + ":[语音]");
                } else if (notificationMessage.getMsgType() == IMMessage.TYPE_VIDEO) {
                    notice.setContent(user.getShowName() + ":[视频]");
                }
                notice.setNoticeTime(notificationMessage.getMsgTime());
                notice.setNoticeType(notificationMessage.getChatType());
                notice.setRooms(currRoom);
                final long notice_id = NoticeDao.saveOrUpdateNotice(notice);
                notice.setId(notice_id);
                Message uiMessage = new Message();
                uiMessage.what = IMChatService.MSG_NEW_MESSAGE;
                uiMessage.obj = notificationMessage;
                chatService.handler.sendMessage(uiMessage);

                final long time = System.currentTimeMillis();
                if (chatService.subscribed || (readStatus == IMMessage.STATUS_UNREAD && (time - chatService.lastActiveTime)
                        > 5000L)) {
                    chatService.subscribed = false;
                    if (title != null) {
                        Bundle data = new Bundle();
                        data.putString("title", notice.getTitle());
                        data.putString("content", notice.getContent());
                        data.putInt("position", 1);
                        Message msg = new Message();
                        msg.what = IMChatService.MSG_NOTIFY;
                        msg.obj = data;
                        chatService.handler.sendMessage(msg);
                    }
                    chatService.lastActiveTime = time;
                }
            }
        }
    }

}
