/*
 * Builds the rows of a class contacts list and draws each row according to its kind. setUp
 * flattens a Contacts object into one items list: an optional class header, then teacher rows,
 * then a category header, then the remaining users; it also stores avatar sizes and their URL
 * suffixes. getItemViewType classifies each entry, and getView hands it to the matching static
 * view holder, which caches its child views in the row's tag. Taps inside the class header go to
 * one shared ClassItemClickListener, which reads this adapter's activity, classInfo,
 * contactsFragment, shareItem and default chat room. Selection is stored on the User objects
 * themselves, so selectAllUsers and clearSelection change those objects and then refresh the list.
 */
package com.sytalor.im.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.classes.ContactsFragment;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.ComplexObject;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashSet;

public class ClassContactsAdapter extends BaseAdapter {
	/**
	 * View-type ids returned by getItemViewType. TYPE_CATEGORY and TYPE_CLASS are also the type
	 * values that setUp stores on header ComplexObjects, so the two must stay equal.
	 */
	public static final int TYPE_CATEGORY = 0;
	public static final int TYPE_CHAT_ROOM = 1;
	public static final int TYPE_NEW_CHAT_ROOM = 2;
	public static final int TYPE_USER = 3;
	public static final int TYPE_CLASS = 4;
	/**
	 * Flattened list behind the adapter: ComplexObject headers and User rows in display order.
	 * getItem indexes straight into it.
	 */
	ArrayList<Object> items;
	int avatarSize;
	int classAvatarSize;
	int groupAvatarSize;
	/**
	 * Size suffixes from ImageSizeUtil, appended to image URLs so each loaded image matches the
	 * pixel size read from the dimension resources.
	 */
	String avatarParam;
	String classAvatarParam;
	String groupAvatarParam;
	LayoutInflater inflater;
	Resources resources;
	BaseActivity activity;
	/**
	 * Serves only as the starting capacity for items; setUp adds the user count to it.
	 */
	int userCount = 0;
	IMClass classInfo;
	boolean hideTeachers = false;
	boolean selectMode = false;
	/**
	 * Ids of users that cannot be picked, searched as whole tokens with containsId. A matching
	 * user row is disabled and shows the checked mark.
	 */
	String excludedUserIds;
	ShareItem shareItem = null;
	protected ContactsFragment contactsFragment = null;
	/**
	 * The chat room whose id is "0", found in setUp. It stays null in select mode, because no
	 * rooms are scanned then.
	 */
	private ChatRoom defaultChatRoom = null;
	/**
	 * A single listener shared by every class header row; it tells the tapped target apart by view
	 * id.
	 */
	private View.OnClickListener clickListener = new ClassItemClickListener(this);
	
	/**
	 * Constructor for the full contacts screen. The fragment and shareItem are stored before setUp
	 * so that header taps can reach them.
	 */
	public ClassContactsAdapter(BaseActivity activity, ContactsFragment fragment, Contacts contacts, IMClass classInfo, boolean selectMode, ShareItem shareItem) {
		this.classInfo = classInfo;
		this.contactsFragment = fragment;
		this.shareItem = shareItem;
		setUp(activity, contacts, selectMode);
	}
	
	/**
	 * Picker variant: users whose ids appear in excludedUserIds are shown locked and are disabled.
	 */
	public ClassContactsAdapter(BaseActivity activity, Contacts contacts, String excludedUserIds, boolean selectMode) {
		this.excludedUserIds = excludedUserIds;
		setUp(activity, contacts, selectMode);
	}
	
	/**
	 * Picker variant that always runs in select mode; when hideTeachers is set, teacher rows are
	 * left out.
	 */
	public ClassContactsAdapter(BaseActivity activity, Contacts contacts, boolean hideTeachers) {
		this.hideTeachers = hideTeachers;
		setUp(activity, contacts, true);
	}
	
	/**
	 * Reads classInfo and hideTeachers, so the constructors must set those fields before calling
	 * this method. The last row of each user group is flagged as bottom so that its divider is
	 * hidden before the next section.
	 */
	private void setUp(BaseActivity activity, Contacts contacts, boolean selectMode) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.resources = activity.getResources();
		ArrayList<ChatRoom> chatRooms;
		// In select mode the room list is empty, so the search below finds nothing and
		// defaultChatRoom stays null.
		if (selectMode) {
			chatRooms = new ArrayList<>();
		} else {
			chatRooms = contacts.getChatRooms();
		}
		for (ChatRoom room : chatRooms) {
			// The first room with id "0" is kept; any later ones are ignored.
			if ("0".equals(room.getRoomId())) {
				defaultChatRoom = room;
				break;
			}
		}
		ArrayList<User> users = contacts.getUsers();
		userCount += users.size();
		// The capacity counts users only; the header rows make the list grow past it.
		items = new ArrayList<>(userCount);
		if (!selectMode) {
			ComplexObject classHeader = new ComplexObject();
			// The stored update tag is looked up per class id and prefixed with ':' so that the
			// header holder can split it into two states.
			String updateTag = UserPrefs.getStringPrefOrDefault(String.format("newest_parent_state_key%s", classInfo.getClassId()), "");
			classHeader.setName(":" + updateTag);
			classHeader.setObject(classInfo);
			classHeader.setType(TYPE_CLASS);
			items.add(classHeader);
		}
		if (!hideTeachers) {
			// needFillSpace records that at least one teacher was added, which guarantees the last
			// item is a User and the cast below holds.
			boolean needFillSpace = false;
			for (User user : users) {
				if (user.isTeacher()) {
					items.add(user);
					needFillSpace = true;
				}
			}
			// Flags the last teacher so that its row hides the divider before the category header.
			if (needFillSpace) {
				((User) items.get(items.size() - 1)).setBottom(true);
			}
		}
		// The category header is always added, even when no non-teacher users exist. isEnabled
		// keeps it unclickable.
		ComplexObject parentCat = new ComplexObject();
		parentCat.setName("家长");
		parentCat.setType(TYPE_CATEGORY);
		items.add(parentCat);
		boolean needFillSpace = false;
		for (User user : users) {
			if (!user.isTeacher()) {
				items.add(user);
				needFillSpace = true;
			}
		}
		// When no non-teacher users were added, the last item is the header, so this check is what
		// keeps the User cast valid.
		if (needFillSpace) {
			((User) items.get(items.size() - 1)).setBottom(true);
		}
		// Sizes come from dimension resources in pixels. Each suffix is built once here and reused
		// for every row.
		avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.contacts_item_avatar_size);
		classAvatarSize = activity.getResources().getDimensionPixelSize(R.dimen.new_personal_big_photo);
		avatarParam = ImageSizeUtil.getSizeSuffix(avatarSize); 
		classAvatarParam = ImageSizeUtil.getSizeSuffix(classAvatarSize);
		groupAvatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_56dp);
		groupAvatarParam = ImageSizeUtil.getSizeSuffix(groupAvatarSize);
		// The view holders read selectMode to decide whether to show the checkbox.
		this.selectMode = selectMode;
	}
	
	public int getClassAvatarSize() {
		return classAvatarSize;
	}

	public int getGroupAvatarSize() {
		return groupAvatarSize;
	}
	
	public ChatRoom getDefaultChatRoom() {
		return defaultChatRoom;
	}

	/**
	 * Marks every User row selected and returns their ids; duplicate ids collapse in the set. The
	 * refresh then redraws every checkbox as on.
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
	
	/**
	 * Counts User entries only, skipping the class row and the category header.
	 */
	public int countUsers() {
		int count = 0;
		for (Object item : items) {
			if (item instanceof User) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Unselects every User row. Locked users then fall back to the checked mark in UserViewHolder.
	 */
	public void clearSelection() {
		for (Object item : items) {
			if (item instanceof User) {
				((User) item).setSelected(false);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A ComplexObject reports the type stored on it, and a ChatRoom without a class id counts
		// as a new room. Anything else is drawn as a user.
		Object item = getItem(position);
		if (item instanceof ComplexObject) {
			return ((ComplexObject) item).getType();
		} else if (item instanceof ChatRoom) {
			if (((ChatRoom) item).getClassId() == null) {
				return TYPE_NEW_CHAT_ROOM;
			}
			return TYPE_CHAT_ROOM;
		}
		return TYPE_USER;
	}
	
	public String getAvatarParam () {
		return avatarParam;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enabled = true;
		int type = getItemViewType(position);
		if (type == TYPE_CATEGORY || type == TYPE_CLASS) {
			enabled = false;
		} else if (type == TYPE_USER && !TextUtils.isEmpty(excludedUserIds)) {
			User user = (User) getItem(position);
			enabled = !containsId(excludedUserIds, user.getUserId());
		}
		return enabled;
	}

	/**
	 * Returns true when id occurs in ids as a whole token, not as part of a longer id.
	 */
	private static boolean containsId(String ids, String id) {
		int from = 0;
		int i;
		// Each match is checked for letter or digit neighbours. Looking for "2" in "12,123" finds
		// index 1 and then index 4; both follow a '1', so the result is false. Looking for "12"
		// matches at 0, followed by ',', so it returns true.
		while ((i = ids.indexOf(id, from)) >= 0) {
			int end = i + id.length();
			if ((i == 0 || !Character.isLetterOrDigit(ids.charAt(i - 1)))
					&& (end == ids.length() || !Character.isLetterOrDigit(ids.charAt(end)))) {
				return true;
			}
			// The search restarts one past the match start, so overlapping occurrences are still
			// tried.
			from = i + 1;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ListView only passes a recycled view of the same view type, which is why each holder's
		// cast of convertView's tag is valid.
		int type = getItemViewType(position);
		if (type == TYPE_CLASS) {
			return ClassInfoViewHolder.getView(this, position, convertView, parent);
		} else if (type == TYPE_CATEGORY) {
			return CategoryViewHolder.getView(this, position, convertView, parent);
		} else if (type == TYPE_CHAT_ROOM || type == TYPE_NEW_CHAT_ROOM) {
			return ChatRoomViewHolder.getView(this, position, convertView, parent);
		}
		return UserViewHolder.getView(this, position, convertView, parent);
	}

	static class ClassInfoViewHolder {
		private ImageView avatarView;
		private ImageView backgroundView;
		private TextView nameView;
		private View noticeView;
		private View parentStateView;
		private View chatView;
		private View privateChatView;
		private View parentNewBadge, classNewBadge;
		private FrameLayout avatarFrame;
		private View itemView;

		/**
		 * Inflates the header without attaching it, then stores this holder in the view's tag so
		 * later binds can reuse it.
		 */
		public ClassInfoViewHolder(ClassContactsAdapter adapter, ViewGroup root) {
			itemView = adapter.inflater.inflate(R.layout.class_info_item, root, false);
			avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
			backgroundView = (ImageView) itemView.findViewById(R.id.bg_personal);
			nameView = (TextView) itemView.findViewById(R.id.txt_class_name);
			avatarFrame = (FrameLayout) itemView.findViewById(R.id.user_avatar_container);
			noticeView = itemView.findViewById(R.id.class_notice);
			parentStateView = itemView.findViewById(R.id.parent_state);
			chatView = itemView.findViewById(R.id.class_chat);
			privateChatView = itemView.findViewById(R.id.private_chat);
			parentNewBadge = itemView.findViewById(R.id.upnew_parent_state);
			classNewBadge = itemView.findViewById(R.id.upnew_class);
			itemView.setTag(this);
		}

		public static View getView(ClassContactsAdapter adapter, int position, View convertView, ViewGroup parent) {
			// A null convertView means a fresh inflate; otherwise the holder saved in the tag is
			// reused.
			ClassInfoViewHolder vh = convertView == null ? new ClassInfoViewHolder(adapter, parent) : (ClassInfoViewHolder) convertView.getTag();
			ComplexObject object = (ComplexObject) adapter.getItem(position);
			IMClass classInfo = (IMClass) object.getObject();
			// The class avatar URL gets the class-size suffix and is shown rounded, with a default
			// drawable as the fallback.
			ImageUtils.showRoundedImage(classInfo.getClassAvatar() + adapter.classAvatarParam, vh.avatarView, adapter.classAvatarSize, adapter.classAvatarSize, 
					R.drawable.message_icon_default_black);
			if (!TextUtils.isEmpty(classInfo.getClassBackground())) {
			}
			vh.nameView.setText(classInfo.getSchoolName() + classInfo.getShortName());
			// The parent badge is reset on every bind because the row may be recycled; it is shown
			// again only when the name calls for it.
			vh.parentNewBadge.setVisibility(View.GONE);
			// The name holds two ':'-separated states; a state ending in "@-MSG-@new" marks unseen updates.
			if (!TextUtils.isEmpty(object.getName())) {
				// Worked example: setUp's name ":t@-MSG-@new" splits into "" and "t@-MSG-@new".
				// The empty first part sets no badge. The second part splits on "@-MSG-@" into "t"
				// and "new", which shows classNewBadge. An empty tag gives ":", which splits into
				// no parts at all, hence the length check.
				String[] splitName = object.getName().split(":");
				if (splitName.length > 0) {
					String[] viewedParams = splitName[0].split("@-MSG-@");
					if (viewedParams.length == 2 && "new".equals(viewedParams[1])) {
						vh.parentNewBadge.setVisibility(View.VISIBLE);
					}
					if (splitName.length == 2) {
						viewedParams = splitName[1].split("@-MSG-@");
						if (viewedParams.length == 2 && "new".equals(viewedParams[1])) {
							vh.classNewBadge.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			// Avatar taps are wired only when the user is a teacher of the class and a fragment is
			// present. The other header entries are wired on every bind.
			if (adapter.classInfo.isTeacher() && adapter.contactsFragment != null) {
				vh.avatarView.setOnClickListener(adapter.clickListener);
				vh.avatarFrame.setOnClickListener(adapter.clickListener);
			}
			vh.noticeView.setOnClickListener(adapter.clickListener);
			vh.parentStateView.setOnClickListener(adapter.clickListener);
			vh.chatView.setOnClickListener(adapter.clickListener);
			vh.privateChatView.setOnClickListener(adapter.clickListener);
			return vh.itemView;
		}
	}

	static class UserViewHolder {
		private ImageView selectView;
		private TextView nameView;
		private ImageView avatarView;
		private ImageView teacherIconView;
		private View itemView;
		private View dividerView;

		public UserViewHolder(ClassContactsAdapter adapter, ViewGroup root) {
			itemView = adapter.inflater.inflate(R.layout.class_contacts_user_item, root, false);
			nameView = (TextView) itemView.findViewById(R.id.name);
			selectView = (ImageView) itemView.findViewById(R.id.select_user);
			avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
			teacherIconView = (ImageView) itemView.findViewById(R.id.icon_teacher);
			dividerView = itemView.findViewById(R.id.divider);
			itemView.setTag(this);
		}

		public static View getView(ClassContactsAdapter adapter, int position, View convertView, ViewGroup parent) {
			UserViewHolder vh = convertView == null ? new UserViewHolder(adapter, parent) : (UserViewHolder) convertView.getTag();
			User user = (User) adapter.getItem(position);
			vh.nameView.setText(user.getShowName());
			ImageUtils.showRoundedImage(user.getAvatar() + adapter.getAvatarParam(), vh.avatarView, adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person);
			// In select mode the checkbox has three states: selected wins, then locked (id found
			// in excludedUserIds), otherwise unchecked.
			if (adapter.selectMode) {
				vh.selectView.setVisibility(View.VISIBLE);
				boolean isUserLocked = adapter.excludedUserIds != null && containsId(adapter.excludedUserIds, user.getUserId());
				int res = user.isSelected() ? R.drawable.btn_check_on : (isUserLocked ? R.drawable.btn_check_checked : R.drawable.btn_check_off);
				vh.selectView.setBackgroundResource(res);
			} else {
				vh.selectView.setVisibility(View.GONE);
			}
			// setUp sets isBottom on the last row of each user group, so that row drops its
			// divider before the next section.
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

		public ChatRoomViewHolder(ClassContactsAdapter adapter, ViewGroup root) {
			itemView = adapter.inflater.inflate(R.layout.chat_room_contacts_item, root, false);
			nameView = (TextView) itemView.findViewById(R.id.name);
			avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
			arrowView = itemView.findViewById(R.id.btn_right);
			dividerView = itemView.findViewById(R.id.divider);
			itemView.setTag(this);
		}

		public static View getView(ClassContactsAdapter adapter, int position, View convertView, ViewGroup parent) {
			ChatRoomViewHolder chvh = convertView == null ? new ChatRoomViewHolder(adapter, parent) : (ChatRoomViewHolder) convertView
					.getTag();
			ChatRoom room = (ChatRoom) adapter.getItem(position);
			chvh.nameView.setText(room.getRoomName());
			// The room with id "0" loads its image from its user list plus the avatar suffix and
			// hides the arrow. Other rooms use a fixed group icon and show the arrow.
			if ("0".equals(room.getRoomId())) {
				ImageUtils.showImageWithDefault(room.getUserList() + adapter.getAvatarParam(), chvh.avatarView, R.drawable.default_group_avatar);
				chvh.arrowView.setVisibility(View.GONE);
			} else {
				chvh.avatarView.setImageResource(R.drawable.avatar_group);
				chvh.arrowView.setVisibility(View.VISIBLE);
			}
			if (room.isBottom()) {
				chvh.dividerView.setVisibility(View.GONE);
			} else {
				chvh.dividerView.setVisibility(View.VISIBLE);
			}
			return chvh.itemView;
		}
	}

	static class CategoryViewHolder {
		private TextView titleView;
		private View itemView;

		public CategoryViewHolder(ClassContactsAdapter adapter, ViewGroup root) {
			itemView = adapter.inflater.inflate(R.layout.chat_category, root, false);
			titleView = (TextView) itemView.findViewById(R.id.title);
			itemView.setTag(this);
		}

		public static View getView(ClassContactsAdapter adapter, int position, View convertView, ViewGroup parent) {
			CategoryViewHolder cvh = convertView == null ? new CategoryViewHolder(adapter, parent) : (CategoryViewHolder) convertView
					.getTag();
			ComplexObject category = (ComplexObject) adapter.getItem(position);
			// A category row shows only the name stored on its ComplexObject.
			cvh.titleView.setText(category.getName());
			return cvh.itemView;
		}
	}
}
