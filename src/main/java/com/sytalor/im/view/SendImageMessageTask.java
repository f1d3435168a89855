/*
 * Sends an uploaded image as an XMPP message and records it: the body is a location built from the
 * remote file name, the send outcome sets the message status, and the finally block stores the
 * message and saves a conversation notice whether or not sending worked.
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

class SendImageMessageTask extends BaseTask {

	final IMMsgSendImageView.SendCallback holder;

	SendImageMessageTask(IMMsgSendImageView.SendCallback holder) {
		this.holder = holder;
	}

	@Override
	public void execute() {
		// The fixed image-host prefix plus holder.remoteName becomes the message content, so the
		// body set below carries the uploaded location.
		String key = "http://img.chatapp.example/" + holder.remoteName;
		holder.message.setContent(key);
		Object chatObj = holder.message.getChatObj();
		org.jivesoftware.smack.packet.Message request = new org.jivesoftware.smack.packet.Message();
		request.setBody(holder.message.getContent());

		// A MultiUserChat gets a groupchat packet; any other chat object is treated as a
		// one-to-one Chat, and a cast failure lands in the catch as SEND_ERROR.
		if (chatObj instanceof org.jivesoftware.smackx.muc.MultiUserChat) {
			request.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
		} else {
			request.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		}
		request.setFrom(holder.message.getMsgFrom());
		request.setTo(holder.message.getMsgTo());
		request.setProperty("message_type", Integer.valueOf(holder.message.getMsgType()));
		// message_time is the send moment, while the notice below uses the message's own time.
		request.setProperty("message_time", Long.valueOf(System.currentTimeMillis()));
		try {
			if (chatObj instanceof org.jivesoftware.smackx.muc.MultiUserChat) {
				((org.jivesoftware.smackx.muc.MultiUserChat) chatObj).sendMessage(request);
			} else {
				((org.jivesoftware.smack.Chat) chatObj).sendMessage(request);
			}
			holder.message.setSendStatus(IMMessage.SEND_SUCCESS);
		} catch (Exception e) {
			holder.message.setSendStatus(IMMessage.SEND_ERROR);
			// The toast is posted to the view so it runs on the UI thread.
			holder.view.post(new ToastSendFailRunnable(this));
		} finally {
			// Runs after success or failure, so the message and its notice are stored either way.
			long id = MessageDao.insertMessage(holder.message);
			holder.message.setId(id);
			Notice notice = new Notice();
			String localPart = ImageSizeUtil.getLocalPart(holder.message.getMsgTo());
			// The recipient's local part must hold at least one underscore, or parts[1] throws.
			String[] parts = localPart.split("_");
			// Split on underscores, a local part "abc_42" gives "abc" and "42" for the lookup, and
			// further parts are ignored; group rooms never get an avatar.
			if (org.jivesoftware.smack.packet.Message.Type.chat == request.getType()) {
				User user = ImDao.getUser(parts[0], parts[1]);
				if (user != null) {
					notice.setAvatar(user.getAvatar());
					notice.setTitle(user.getShowName());
				} else {
					notice.setAvatar("");
				}
			} else {
				ChatRoom room = ImDao.getChatRoom(parts[0], parts[1]);
				if (room != null) {
					notice.setTitle(room.getRoomName());
				}
				notice.setAvatar("");
			}
			// From and to are swapped relative to the message, so the notice is filed under the
			// other party.
			notice.setFrom(holder.message.getMsgTo());
			notice.setTo(holder.message.getMsgFrom());
			notice.setContent("[图片]");
			notice.setNoticeTime(holder.message.getMsgTime());
			notice.setNoticeType(holder.message.getChatType());
			id = NoticeDao.saveOrUpdateNotice(notice);
			notice.setId(id);
		}

	}
}
