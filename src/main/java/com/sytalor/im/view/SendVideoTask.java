/*
 * Sends an uploaded video message over XMPP through the message's chat object, then stores the
 * message and a chat-list notice whether or not the send worked. The parent listener supplies the
 * IMMessage, and the send status and stored id are written back onto that same object, so anyone
 * holding it sees them afterwards. The notice takes its title and avatar from the local user or
 * chat room found from the recipient address.
 */
package com.sytalor.im.view;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.ActivityNavigator;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;

class SendVideoTask extends BaseTask {

	final VideoUploadListener parent;

	SendVideoTask(VideoUploadListener parent) {
		this.parent = parent;
	}

	@Override
	public void execute() {
		Object chatObj = parent.message.getChatObj();
		Message msgReq = new Message();
		msgReq.setBody(parent.message.getContent());
		// A MultiUserChat selects groupchat. Anything else is cast to Chat below, so any other type throws there
		// and is recorded as a failed send.
		if (chatObj instanceof MultiUserChat) {
			msgReq.setType(Message.Type.groupchat);
		} else {
			msgReq.setType(Message.Type.chat);
		}
		msgReq.setFrom(parent.message.getMsgFrom());
		msgReq.setTo(parent.message.getMsgTo());
		// These packet properties carry the message type and a fresh send timestamp, while the
		// stored notice uses the message's own getMsgTime instead.
		msgReq.setProperty("message_type", Integer.valueOf(parent.message.getMsgType()));
		msgReq.setProperty("message_time", Long.valueOf(System.currentTimeMillis()));
		try {
			if (chatObj instanceof MultiUserChat) {
				MultiUserChat chat = (MultiUserChat) chatObj;
				chat.sendMessage(msgReq);
			} else {
				Chat chat = (Chat) chatObj;
				chat.sendMessage(msgReq);
			}
			// The finally block stores whichever send status was set.
			parent.message.setSendStatus(IMMessage.SEND_SUCCESS);
		} catch (Exception e) {
			ActivityNavigator.showToast("发送失败");
			parent.message.setSendStatus(IMMessage.SEND_ERROR);
		} finally {
			long messageId = MessageDao.insertMessage(parent.message);
			parent.message.setId(messageId);
			Notice notice = new Notice();
			// The local part of the recipient address is split on underscores, and the first two
			// pieces form the lookup key; for example, a local part "a_b" looks up a and b.
			String[] chatIds = ImageSizeUtil.getLocalPart(parent.message.getMsgTo()).split("_");
			// The packet type chosen before sending decides whether the notice describes a person
			// or a room.
			if (msgReq.getType() == Message.Type.chat) {
				User remoteUser = ImDao.getUser(chatIds[0], chatIds[1]);
				if (remoteUser != null) {
					notice.setAvatar(remoteUser.getAvatar());
					notice.setTitle(remoteUser.getShowName());
				} else {
					notice.setAvatar("");
				}
			} else {
				ChatRoom chatRoom = ImDao.getChatRoom(chatIds[0], chatIds[1]);
				if (chatRoom != null) {
					notice.setTitle(chatRoom.getRoomName());
				}
				// Rooms always get an empty avatar, and their title stays unset when the room
				// isn't found locally.
				notice.setAvatar("");
			}
			notice.setFrom(parent.message.getMsgTo());
			notice.setTo(parent.message.getMsgFrom());
			notice.setContent("[视频]");
			notice.setNoticeTime(parent.message.getMsgTime());
			notice.setNoticeType(parent.message.getChatType());
			long id = NoticeDao.saveOrUpdateNotice(notice);
			notice.setId(id);
		}
	}
}
