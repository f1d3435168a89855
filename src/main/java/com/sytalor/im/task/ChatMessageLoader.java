package com.sytalor.im.task;

import android.os.AsyncTask;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.ui.ChatPageActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads one page of chat history for a chat page in the background and attaches a sender User to
 * each message before handing the list back. A loader built without a timestamp pages back from
 * the current time, also looks up the chat title, and delivers through onChatLoaded. A loader
 * given a timestamp pages back from it and delivers through onMoreMessagesLoaded. The activity is
 * held weakly, so results are dropped once it is gone.
 */
public class ChatMessageLoader extends AsyncTask<String, Integer, ArrayList<IMMessage>> {
	private WeakReference<ChatPageActivity> activityRef;
	private String title;
	private boolean isSelfSender;
	private boolean isGroupChat;
	private boolean hasBefore;
	private long before;
	private User user;
	private User self;

	public ChatMessageLoader(ChatPageActivity activity, boolean isSelfSender, boolean isGroupChat, User self) {
		activityRef = new WeakReference<ChatPageActivity>(activity);
		this.isGroupChat = isGroupChat;
		this.isSelfSender = isSelfSender;
		this.self = self;
		before = System.currentTimeMillis();
		hasBefore = false;
	}
	public ChatMessageLoader(ChatPageActivity activity, boolean isSelfSender, boolean isGroupChat, User self, long before) {
		activityRef = new WeakReference<ChatPageActivity>(activity);
		this.isGroupChat = isGroupChat;
		this.isSelfSender = isSelfSender;
		this.self = self;
		this.before = before;
		hasBefore = true;
	}

	@Override
	protected ArrayList<IMMessage> doInBackground(String... params) {
		return loadMessages(params);
	}

	@Override
	protected void onPreExecute() {
	}

	/**
	 * params[0] is the jid whose messages are attributed to self. params[1] is the chat key; the
	 * part of it returned by ImageSizeUtil.getLocalPart holds classId and userId joined by '_'.
	 * For example, "42_7" gives class 42 and user 7, while a part with no '_' throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected ArrayList<IMMessage> loadMessages(String... params) {
		String jid = params[0];
		String chatKey = params[1];
		String chatKeyParts[] = ImageSizeUtil.getLocalPart(chatKey).split("_");
		String classId = chatKeyParts[0];
		String userId = chatKeyParts[1];
		ArrayList<IMMessage> messageList = MessageDao.queryChatHistory(jid, chatKey, isGroupChat ? IMMessage.TYPE_GROUP_CHAT : IMMessage.TYPE_CHAT, before);
		if (isGroupChat) {
			if (!hasBefore) {
				title = ImDao.getRoomName(classId, userId);
			}
			// Any exception inside this loop stops attribution for the remaining messages, but the
			// list is still returned.
			try {
				for (IMMessage imMessage : messageList) {
					if (jid.equals(imMessage.getMsgFrom())) {
						imMessage.setUser(self);
					} else {
						// Group messages name their sender as classId_userId. Messages lacking a
						// '_' are skipped and get no user here.
						String groupChatFrom = imMessage.getMsgGroupChatFrom();
						if (groupChatFrom == null || groupChatFrom.indexOf('_') < 0) {
							continue;
						}
						String groupChatUser[] = groupChatFrom.split("_");
						User from = ImDao.getUser(groupChatUser[0], groupChatUser[1]);
						imMessage.setUser(from);
					}
				}
			} catch (Exception e) {
			}
		} else { // chat with friend
			if (!hasBefore) {
				title = ImDao.getUserShowName(classId, userId);
			}
			// user is set only in one-to-one chats. For group chats the activity receives null as
			// the user.
			User friend = ImDao.getUser(classId, userId);
			user = friend;
			for (IMMessage imMessage : messageList) {
				if (jid.equals(imMessage.getMsgFrom())) {
					imMessage.setUser(self);
				} else {
					imMessage.setUser(friend);
				}
			}
		}
		return messageList;
	}

	@Override
	protected void onPostExecute(ArrayList<IMMessage> result) {
		deliverMessages(result);
	}

	protected void deliverMessages(ArrayList<IMMessage> messages) {
		ChatPageActivity activity = activityRef.get();
		if (activity != null) {
			if (hasBefore) {
				activity.onMoreMessagesLoaded(user, messages);
			} else {
				activity.onChatLoaded(user, title, messages);
			}
		}
	}
}
