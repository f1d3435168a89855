/*
 * Builds a sectioned contact list for one class. The constructor sorts users into favourites,
 * teachers and the rest, puts the current user first among the favourites, and adds each non-empty
 * group behind a header whose title carries the group's size. getItemViewType tells headers, users
 * and other entries apart, and getView hands each to a static holder that caches its child views
 * in the row tag. Header rows are the only disabled rows. For a teacher of the class, the last
 * group is also passed to ContactIndexer along with its starting position.
 */
package com.sytalor.im.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.ComplexObject;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ContactIndexer;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashSet;

public class ContactsListAdapter extends BaseAdapter {
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_CHAT_ROOM = 1;
	public static final int TYPE_USER = 2;
	/**
	 * Rows in display order: ComplexObject headers and User rows. Any other object is treated as a
	 * chat room name.
	 */
	ArrayList<Object> items;
	int avatarSize;
	String avatarParam;
	int backgroundSize;
	String backgroundParam;
	LayoutInflater inflater;
	private boolean selectMode;
	private IMClass classInfo;
	/**
	 * Ids of users shown as locked in select mode, matched as a substring of this string.
	 */
	String excludedUserIds;
	
	public ContactsListAdapter(BaseActivity activity, IMClass classInfo, Contacts contacts, boolean selectMode) {
		inflater = LayoutInflater.from(activity);
		this.selectMode = selectMode;
		this.classInfo = classInfo;
		ArrayList<User> faves = new ArrayList<>();
		ArrayList<User> teachers = new ArrayList<>();
		ArrayList<User> parents = new ArrayList<>();
		ArrayList<User> users = contacts.getUsers();
		User currentUser = UserPrefs.getUser();
		// Before grouping, the current user from UserPrefs is given this class's user name, role
		// and class id and is marked as a favourite, so it heads the favourites group.
		currentUser.setShowName("我自己");
		currentUser.setUserName(this.classInfo.getUserName());
		currentUser.setRoleId(this.classInfo.getRoleId());
		currentUser.setClassId(this.classInfo.getClassId());
		currentUser.setFav(true);
		faves.add(currentUser);
		// Each user lands in exactly one group: favourites first, then teachers, otherwise the
		// last group.
		for (User user : users) {
			if (user.isFav()) {
				faves.add(user);
			} else if (user.isTeacher()) {
				teachers.add(user);
			} else {
				parents.add(user);
			}
		}
		// The capacity covers every user, plus the current user, plus up to three headers: 20
		// users give room for 24 entries.
		items = new ArrayList<>(users.size() + 4);
		// faves always holds at least the current user, so the favourites header and group are
		// always present.
		if (faves.size() > 0) {
			// The last member of each group is marked bottom so that its divider is hidden before
			// the next header.
			faves.get(faves.size() - 1).setBottom(true);
			ComplexObject favesCat = new ComplexObject();
			// The title embeds the group size; for example, the current user plus two favourites
			// gives a title ending in "[3人]".
			favesCat.setName("收藏 [" + faves.size() + "人]");
			items.add(favesCat);
			items.addAll(faves);
		}
		if (teachers.size() > 0) {
			teachers.get(teachers.size() - 1).setBottom(true);
			ComplexObject teacherCat = new ComplexObject();
			teacherCat.setName("老师 [" + teachers.size() + "人]");
			items.add(teacherCat);
			items.addAll(teachers);
		}
		if (parents.size() > 0) {
			parents.get(parents.size() - 1).setBottom(true);
			ComplexObject parentCat = new ComplexObject();
			parentCat.setName("家长 [" + parents.size() + "人]");
			items.add(parentCat);
			// The index is built before the group is appended, so items.size() is the position of
			// the first row in this group. For example, a header, 2 favourites, a header, 5
			// teachers and this header give 10.
			if (this.classInfo.isTeacher()) {
				ContactIndexer.getInstance().buildIndex(parents, items.size());
			}
			items.addAll(parents);
		}
		// Pixel sizes from dimension resources, turned once into URL suffixes for the image
		// loader.
		avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.contacts_item_avatar_size);
		backgroundSize = activity.getResources().getDimensionPixelSize(R.dimen.size_80dp);
		avatarParam = ImageSizeUtil.getSizeSuffix(avatarSize); 
		backgroundParam = ImageSizeUtil.getSizeSuffix(backgroundSize);
	}

	/**
	 * Selects every User row, including the current user, and returns their ids; the refresh then
	 * redraws the checkboxes.
	 */
	public HashSet<String> selectAllUsers() {
		HashSet<String> userIds = new HashSet<>(items.size());
		for (Object item : items) {
			if (item instanceof User) {
				((User) item).setSelected(true);
				userIds.add(((User) item).getUserId());
			}
		}
		notifyDataSetChanged();
		return userIds;
	}
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Anything that is neither a User nor a ComplexObject is drawn as a chat room, and that
		// holder expects a String.
		Object item = getItem(position);
		if (item instanceof User) {
			return TYPE_USER;
		} else if (item instanceof ComplexObject) {
			return TYPE_CATEGORY;
		}
		return TYPE_CHAT_ROOM;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must be greater than every value getItemViewType returns, which here are 0 to 2.
		return 3;
	}
		
	@Override
	public boolean isEnabled(int position) {
		// Only header rows are disabled; user and chat room rows stay clickable.
		return getItemViewType(position) != TYPE_CATEGORY;
	}

	public String getAvatarParam () {
		return avatarParam;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_CATEGORY) {
			return CategoryViewHolder.getView(this, position, convertView, parent);
		} else if (type == TYPE_CHAT_ROOM) {
			return ChatRoomViewHolder.getView(this, position, convertView, parent);
		}
		return UserViewHolder.getView(this, position, convertView, parent);
	}
	
	static class UserViewHolder {
		private ImageView selectView;
        private TextView nameView;
		private ImageView avatarView;
		private ImageView teacherIconView;
		private View itemView;
		private View dividerView;
		public UserViewHolder(ContactsListAdapter adapter, ViewGroup root) {
			itemView = adapter.inflater.inflate(R.layout.contacts_user_list_item, root, false);
			nameView = (TextView) itemView.findViewById(R.id.name);
			selectView = (ImageView) itemView.findViewById(R.id.select_user);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            teacherIconView = (ImageView) itemView.findViewById(R.id.icon_teacher);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setTag(this);
		}

		public static View getView(ContactsListAdapter adapter, int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in a recycled row's tag. The recycled row has the same view
			// type, so the cast holds.
			UserViewHolder vh = convertView == null ? new UserViewHolder(adapter, parent) : (UserViewHolder) convertView.getTag();
			User user = (User) adapter.getItem(position);
			vh.nameView.setText(user.getShowName());
			ImageUtils.showRoundedImage(user.getAvatar() + adapter.getAvatarParam(), vh.avatarView, adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person);
			// In select mode the checkbox is on when the user is selected, checked when the id
			// occurs as a substring of excludedUserIds, and off otherwise.
			if (adapter.selectMode) {
				vh.selectView.setVisibility(View.VISIBLE);
				boolean isUserLocked = adapter.excludedUserIds != null && adapter.excludedUserIds.contains(user.getUserId());
				int res = user.isSelected() ? R.drawable.btn_check_on : (isUserLocked ? R.drawable.btn_check_checked : R.drawable.btn_check_off);
				vh.selectView.setBackgroundResource(res);
			} else {
				vh.selectView.setVisibility(View.GONE);
			}
			// The constructor sets bottom on each group's last member.
			if (user.isBottom()) {
				vh.dividerView.setVisibility(View.GONE);
			} else {
				vh.dividerView.setVisibility(View.VISIBLE);
			}
            return vh.itemView;
        }
	}

	static class ChatRoomViewHolder {
		private View dividerView;
		private ImageView avatarView;
		private TextView nameView;
        private View arrowView;
		private View itemView;
		public ChatRoomViewHolder(ContactsListAdapter adapter, ViewGroup root) {
			itemView = adapter.inflater.inflate(R.layout.chatroom_list_item, root, false);
			nameView = (TextView) itemView.findViewById(R.id.name);
            avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
            arrowView = itemView.findViewById(R.id.btn_right);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setTag(this);
		}

		public static View getView(ContactsListAdapter adapter, int position, View convertView, ViewGroup parent) {
			ChatRoomViewHolder chvh = convertView == null ? new ChatRoomViewHolder(adapter, parent) : (ChatRoomViewHolder) convertView.getTag();
			// The item itself is the text shown. The divider is always hidden for these rows.
			String chatRoom = (String) adapter.getItem(position);
			chvh.nameView.setText(chatRoom);
			chvh.avatarView.setImageResource(R.drawable.avatar_group);
            chvh.dividerView.setVisibility(View.GONE);
            return chvh.itemView;
        }

    }

    static class CategoryViewHolder {
        private View itemView;
        private TextView titleView;
        public CategoryViewHolder(ContactsListAdapter adapter, ViewGroup root) {
        	itemView = adapter.inflater.inflate(R.layout.chat_category, root, false);
        	titleView = (TextView) itemView.findViewById(R.id.title);
        	itemView.setTag(this);
        }

        public static View getView(ContactsListAdapter adapter, int position, View convertView, ViewGroup parent) {
            CategoryViewHolder cvh = convertView == null ? new CategoryViewHolder(adapter, parent) : (CategoryViewHolder) convertView.getTag();
            ComplexObject category = (ComplexObject) adapter.getItem(position);
            // The header text is the title built in the constructor, member count included.
            cvh.titleView.setText(category.getName());
            return cvh.itemView;
        }
    }
}
