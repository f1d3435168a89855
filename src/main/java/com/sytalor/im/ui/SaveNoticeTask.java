/*
 * Stores a chat message, then saves or updates the conversation-list notice for it, taking the
 * avatar and title from the open ChatPageActivity.
 */
package com.sytalor.im.ui;

import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.sdk.base.BaseTask;

class SaveNoticeTask extends BaseTask{
	
	final ChatPageActivity activity;
	final IMMessage message;

	
	SaveNoticeTask(ChatPageActivity activity, IMMessage message){
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void execute() {
		// The database id is written back onto the message, so the caller's object carries it
		// after execute.
		long messageId = MessageDao.insertMessage(message);
		message.setId(messageId);

		Notice notice = new Notice();
		// Without a target user the avatar is stored as an empty string.
		if(activity.targetUser != null){
			notice.setAvatar(activity.targetUser.getAvatar());
		}else{
			notice.setAvatar("");
		}
		notice.setTitle(activity.titleView.getText().toString());
		// The notice swaps direction: its from is the message's recipient and its to is the
		// sender.
		notice.setFrom(message.getMsgTo());
		notice.setTo(message.getMsgFrom());
		// anything but a text message is shown as a picture
		if (message.getMsgType() == IMMessage.TYPE_TEXT) {
			notice.setContent(message.getContent());
		} else {
			notice.setContent("[图片]");
		}
		notice.setNoticeTime(message.getMsgTime());
		notice.setNoticeType(message.getChatType());
		long noticeId = NoticeDao.saveOrUpdateNotice(notice);
		notice.setId(noticeId);
	}
	

}
