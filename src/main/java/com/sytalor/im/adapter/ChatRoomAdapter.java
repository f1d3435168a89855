/*
 * Shows a list of chat rooms, one personal_chat_room row each, with the room name and an avatar
 * view fed from the room's user avatars. Rows are recycled through a holder kept in each view's
 * tag.
 */
package com.sytalor.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.view.ChatRoomImageView;

import java.util.ArrayList;

public class ChatRoomAdapter extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * Held by reference rather than copied, so the adapter shows whatever the caller's list holds
	 * when the view refreshes.
	 */
	ArrayList<ChatRoom> chatRooms;

	public ChatRoomAdapter(Context context, ArrayList<ChatRoom> chatRooms) {
		inflater = LayoutInflater.from(context);
		this.chatRooms = chatRooms;

	}

	public int getCount() {
		return chatRooms == null ? 0 : chatRooms.size();
	}

	public Object getItem(int i) {
		return chatRooms.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {
		return ChatRoomHolder.bindView(ChatRoomAdapter.this, i, view, viewGroup);
	}

	static class ChatRoomHolder {
		private View rootView;
		private TextView nameView;
		private ChatRoomImageView avatarView;

		public ChatRoomHolder(ChatRoomAdapter adapter, ViewGroup root) {
			rootView = adapter.inflater.inflate(R.layout.personal_chat_room, root, false);
			nameView = (TextView) rootView.findViewById(R.id.name);
			avatarView = (ChatRoomImageView) rootView.findViewById(R.id.user_avatar);

			rootView.setTag(this);
		}
		
		/**
		 * Takes the holder from a recycled row's tag or inflates a new one, then rebinds the name
		 * and avatars on every call.
		 */
		public static View bindView(ChatRoomAdapter adapter, int i, View convertView, ViewGroup viewGroup) {
			ChatRoomHolder holder;
			if (convertView == null) {
				holder = new ChatRoomHolder(adapter, viewGroup);
			} else {
				holder = (ChatRoomHolder) convertView.getTag();
			}

			ChatRoom chatRoom = (ChatRoom) adapter.getItem(i);
			holder.nameView.setText(chatRoom.getRoomName());
			holder.avatarView.setAvatars(chatRoom.getUserAvatars());

			return holder.rootView;
		}
	}
}
