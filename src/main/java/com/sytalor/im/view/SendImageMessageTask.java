package com.sytalor.im.view;

import com.sytalor.im.connection.ContactsManager;
import com.sytalor.im.connection.MessageManager;
import com.sytalor.im.connection.NoticeManager;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.Notice;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.image3.ImageSizeUtil;

class SendImageMessageTask extends BaseTask {

	final IMMsgSendImageView.SendCallback holder;

	SendImageMessageTask(IMMsgSendImageView.SendCallback holder) {
		this.holder = holder;
	}

	@Override
	public void runTask() {
		// Content becomes the remote key before the request is built, so the saved message and the
		// request carry the same value.
		String key = "http://img.chatapp.example/" + holder.remoteName;
		holder.message.setContent(key);
		Object ChatObj = holder.message.getChatObj();
		c.b.a.d.g request = new c.b.a.d.g();
		request.e(holder.message.getContent());

		// Group and one-to-one chats take different request types and send calls; the same
		// instanceof test picks both.
		if (ChatObj instanceof c.b.b.h.j) {
			request.a(c.b.a.d.g.c_2.groupchat);
		} else {
			request.a(c.b.a.d.g.c_2.chat);
		}
		request.l(holder.message.getMsgFrom());
		request.k(holder.message.getMsgTo());
		request.a("message_type", Integer.valueOf(holder.message.getMsgType()));
		request.a("message_time", Long.valueOf(System.currentTimeMillis()));
		try {
			if (ChatObj instanceof c.b.b.h.j) {
				((c.b.b.h.j) ChatObj).a(request);
			} else {
				((c.b.a.m) ChatObj).a(request);
			}
			holder.message.setSendStatus(0);
		} catch (Exception e) {
			holder.message.setSendStatus(1);
			// The failure toast is posted through the view so it runs on the UI thread.
			holder.view.post(new ToastSendFailRunnable(this));
		} finally {
			// Runs whether or not sending worked: saves the message with its status, then stores
			// or updates the conversation notice.
			long id = MessageManager.saveMessage(holder.message);
			holder.message.setId(id);
			Notice notice = new Notice();
			String tmpStr = ImageSizeUtil.getLocalPart(holder.message.getMsgTo());
			// The recipient's local part must hold at least one underscore, or tmps[1] throws.
			String[] tmps = tmpStr.split("_");
			if (c.b.a.d.g.c_2.chat == request.a()) {
				User user = ContactsManager.getUser(tmps[0], tmps[1]);
				if (user != null) {
					notice.setAvatar(user.getAvatar());
					notice.setTitle(user.getShowName());
				} else {
					notice.setAvatar("");
				}
			} else {
				ChatRoom room = ContactsManager.getChatRoom(tmps[0], tmps[1]);
				if (room != null) {
					notice.setTitle(room.getRoomName());
				}
				notice.setAvatar("");
			}
			// The notice's from and to are the message's to and from.
			notice.setFrom(holder.message.getMsgTo());
			notice.setTo(holder.message.getMsgFrom());
			notice.setContent("[图片]");
			notice.setNoticeTime(holder.message.getMsgTime());
			notice.setNoticeType(holder.message.getChatType());
			id = NoticeManager.saveOrUpdateNotice(notice);
			notice.setId(id);
		}

	}
}
