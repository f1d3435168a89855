/*
 * Loads the system notice history for one broadcast account from the local message store in the
 * background and hands it to the notice screen. loadMessages queries the stored messages for the
 * account's broad id and the current user's identity, then converts the article-carrying messages
 * in place. showMessages passes the list to the activity only if its weak reference still
 * resolves.
 */
package com.sytalor.im.task;

import android.os.AsyncTask;

import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.Article;
import com.sytalor.im.model.BroadUser;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.ui.SystemNoticeActivity;
import com.sytalor.im.util.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadSystemNoticeTask extends
		AsyncTask<String, Integer, ArrayList<IMMessage>> {

	private WeakReference<SystemNoticeActivity> activityRef;
	private BroadUser user;

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected ArrayList<IMMessage> doInBackground(String... params) {
		return loadMessages(params);
	}

	@Override
	protected void onPostExecute(ArrayList<IMMessage> messageList) {
		showMessages(messageList);
	}

	/**
	 * user must be non-null, because its broad id is read during loadMessages on the background
	 * thread.
	 */
	public LoadSystemNoticeTask(
			SystemNoticeActivity activity, BroadUser user) {
		this.activityRef = new WeakReference<SystemNoticeActivity>(activity);
		this.user = user;
	}

	protected ArrayList<IMMessage> loadMessages(
			String... params) {
		String userId = UserPrefs.getUserIdentity();
		ArrayList<IMMessage> messages = MessageDao
				.queryChatHistory(user.getBroadId(),
						userId, 2, System.currentTimeMillis());
		// Runs on the background thread before the list reaches the UI, so the activity only sees
		// news messages that either have their article list set or have been downgraded to text.
		fillArticles(messages);
		return messages;
	}

	protected void showMessages(ArrayList<IMMessage> messageList) {
		SystemNoticeActivity activity = this.activityRef.get();
		if (activity != null) {
			// If the activity has been collected, the loaded list is dropped.
			activity.setMessages(messageList);
		}
	}

	// Messages of type 4 carry articles as JSON; if parsing fails they become type 3 with empty content.
	private void fillArticles(
			ArrayList<IMMessage> messageList) {
		for (IMMessage msg : messageList) {
			if (msg.getMsgType() == IMMessage.TYPE_SYS_NEWS) {
				ArrayList<Article> articles = Article
						.parseArticleFromJson(msg.getContent());
				// The articles are stored even when parsing returned null, so a downgraded message
				// carries a null article list.
				msg.setArticles(articles);
				if (articles == null) {
					msg.setContent("");
					msg.setMsgType(IMMessage.TYPE_SYS_TEXT);
				}
			}
		}
	}
}
