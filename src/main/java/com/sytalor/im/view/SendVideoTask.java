package com.sytalor.im.view;

import com.sytalor.im.connection.ContactsManager;
import com.sytalor.im.connection.MessageManager;
import com.sytalor.im.connection.NoticeManager;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Notice;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.ActivityNavigator;

import c.b.a.m;
import c.b.a.d.g;
import c.b.b.h.j;

/**
 * Sends the uploaded video message. The finally block always saves the message and its notice,
 * whether or not sending succeeded.
 */
class SendVideoTask extends BaseTask {

	final VideoUploadListener parent;

	SendVideoTask(VideoUploadListener parent) {
		this.parent = parent;
	}

	@Override
	public void runTask() {
		Object chatObj = parent.message.getChatObj();
		g msgReq = new g();
		msgReq.e(parent.message.getContent());
		// A j selects groupchat. Anything else is cast to m below, so any other type throws there
		// and is recorded as a failed send.
		if (chatObj instanceof j) {
			msgReq.a(g.c_2.groupchat);
		} else {
			msgReq.a(g.c_2.chat);
		}
		msgReq.l(parent.message.getMsgFrom());
		msgReq.k(parent.message.getMsgTo());
		msgReq.a("message_type", Integer.valueOf(parent.message.getMsgType()));
		msgReq.a("message_time", Long.valueOf(System.currentTimeMillis()));
		try {
			if (chatObj instanceof j) {
				j chat = (j) chatObj;
				chat.a(msgReq);
			} else {
				m chat = (m) chatObj;
				chat.a(msgReq);
			}
			// Send status 0 marks success and 1 marks failure. The finally block stores whichever
			// was set.
			parent.message.setSendStatus(0);
		} catch (Exception e) {
			ActivityNavigator.showToast("发送失败");
			parent.message.setSendStatus(1);
		} finally {
			long messageId = MessageManager.saveMessage(parent.message);
			parent.message.setId(messageId);
			Notice notice = new Notice();
			// The recipient's name part must split on "_" into at least two pieces, or reading
			// chatIds[1] throws inside the finally block.
			String[] chatIds = ImageSizeUtil.getNamePart(parent.message.getMsgTo()).split("_");
			if (msgReq.a() == g.c_2.chat) {
				User remoteUser = ContactsManager.getUser(chatIds[0], chatIds[1]);
				if (remoteUser != null) {
					notice.setAvatar(remoteUser.getAvatar());
					notice.setTitle(remoteUser.getShowName());
				} else {
					notice.setAvatar("");
				}
			} else {
				ChatRoom chatRoom = ContactsManager.getChatRoom(chatIds[0], chatIds[1]);
				if (chatRoom != null) {
					notice.setTitle(chatRoom.getRoomName());
				}
				notice.setAvatar("");
			}
			// The notice's from and to are the message's to and from, reversed.
			notice.setFrom(parent.message.getMsgTo());
			notice.setTo(parent.message.getMsgFrom());
			notice.setContent("[视频]");
			notice.setNoticeTime(parent.message.getMsgTime());
			notice.setNoticeType(parent.message.getChatType());
			long id = NoticeManager.saveOrUpdateNotice(notice);
			notice.setId(id);
		}
	}
}
