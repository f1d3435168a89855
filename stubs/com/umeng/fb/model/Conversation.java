// Stand-in for com.umeng.fb.model.Conversation of the Umeng feedback SDK.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for Umeng feedback's Conversation (com.umeng.fb.model), which no registry serves.
 * The conversation is kept on the device, in SharedPreferences, so the user's replies survive a
 * restart. There is no feedback server and no developer side, so it only ever holds user
 * replies: a sync reports no developer reply and hands the user replies added since the last
 * sync to the listener as sent, on the main thread after the call returns, as the SDK reports a
 * finished sync. It also keeps the contact the user leaves on ContactActivity.
 */
public class Conversation {

	private static final String PREFS = "umeng_fb_conversation";
	private static final String KEY_REPLIES = "replies";
	private static final String KEY_CONTACT = "contact";

	private static Conversation defaultConversation;

	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	/**
	 * Told the outcome of a sync.
	 */
	public interface SyncListener {

		void onReceiveDevReply(List<DevReply> replies);

		void onSendUserReply(List<Reply> replies);
	}

	private Conversation(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		load();
	}

	/** The one conversation FeedbackAgent hands out. */
	public static synchronized Conversation getDefault(Context context) {
		if (defaultConversation == null) {
			defaultConversation = new Conversation(context);
		}
		return defaultConversation;
	}

	/** Adds the user's reply at the end and stores the conversation; sync reports it. */
	public synchronized void addUserReply(String content) {
		replies.add(new UserReply(content, new Date(), false));
		save();
	}

	/** All replies, oldest first. */
	public synchronized List<Reply> getReplyList() {
		return Collections.unmodifiableList(new ArrayList<Reply>(replies));
	}

	/** The contact the user left for the developer; "" for none. */
	public String getContact() {
		return prefs.getString(KEY_CONTACT, "");
	}

	public void setContact(String contact) {
		prefs.edit().putString(KEY_CONTACT, contact).commit();
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		synchronized (this) {
			for (Reply reply : replies) {
				if (reply instanceof UserReply && !((UserReply) reply).synced) {
					((UserReply) reply).synced = true;
					sent.add(reply);
				}
			}
			if (!sent.isEmpty()) {
				save();
			}
		}
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onReceiveDevReply(new ArrayList<DevReply>());
				listener.onSendUserReply(sent);
			}
		});
	}

	private void load() {
		String stored = prefs.getString(KEY_REPLIES, null);
		if (stored == null) {
			return;
		}
		try {
			JSONArray array = new JSONArray(stored);
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				replies.add(new UserReply(item.getString("content"), new Date(item.getLong("datetime")),
						item.optBoolean("synced")));
			}
		} catch (JSONException e) {
			// An unreadable store starts an empty conversation.
			replies.clear();
		}
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				JSONObject item = new JSONObject();
				item.put("content", reply.getContent());
				item.put("datetime", reply.getDatetime().getTime());
				item.put("synced", ((UserReply) reply).synced);
				array.put(item);
			}
		} catch (JSONException e) {
			return;
		}
		prefs.edit().putString(KEY_REPLIES, array.toString()).commit();
	}
}
