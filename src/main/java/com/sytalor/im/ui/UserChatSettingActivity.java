/*
 * Shows the settings screen for a chat with either one user or a chat room, chosen by which Intent
 * extra is present. onCreate reads the extras and sets up the header and rows, and every onResume
 * reloads the members. A room's members come from ChatRoomMembersLoader through a listener, while
 * a single user is shown directly. refreshUserList lays the entries out five per inflated row and
 * appends add and delete placeholder tiles. onClick sends taps to network tasks, the rename dialog
 * or the delete-history confirmation.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatRoomMembersLoader;
import com.sytalor.im.task.ExitChatRoomTask;
import com.sytalor.im.task.SetNotifyTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;

public class UserChatSettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * True only when the Intent had no "user" extra but had a "room" extra; after onCreate,
	 * exactly one of user and chatRoom is set.
	 */
	boolean isGroup = false;
	User user;
	ChatRoom chatRoom;
	/**
	 * The first entry is special: if it is the current user, the room name becomes editable and a
	 * delete tile is offered.
	 */
	ArrayList<User> users = new ArrayList<User>();
	ViewGroup userListLayout;
	TextView chatRoomNameView;
	TextView currentClassNameView;
	String currentUserId;
	/**
	 * When true, bindUserItem hides the add and delete tiles and shows each tile's delete icon;
	 * when false, it does the reverse.
	 */
	boolean canModify = false;
	/**
	 * The pixel size of 50dp, used to choose the size suffix appended to avatar addresses.
	 */
	int avatarSize;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_chat_info);
		Intent intent = getIntent();
		// A "user" extra takes precedence. The "room" extra is read only without it, and with
		// neither the activity finishes before any views are set up.
		user = (User) intent.getSerializableExtra("user");
		if (user == null) {
			chatRoom = (ChatRoom) intent.getSerializableExtra("room");
			if (chatRoom == null) {
				finish();
				return;
			}
			isGroup = true;
		}
		currentUserId = UserPrefs.getUserId();
		avatarSize = getResources().getDimensionPixelSize(R.dimen.size_50dp);
		initViews();
	}
	
	private void initViews() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.delete_history).setOnClickListener(this);
		findViewById(R.id.delete_group).setOnClickListener(this);
		TextView subtitleView = (TextView) findViewById(R.id.subtitle);
		TextView titleView = (TextView) findViewById(R.id.title);
		// Room screens show the notify switch and the class name, which is looked up by the room's
		// class id; single-user screens hide both rows.
		if (chatRoom != null) {
			initNotifySwitch();
			findViewById(R.id.current_class_layout).setVisibility(View.VISIBLE);
			titleView.setText(R.string.chat_info);
			subtitleView.setText(R.string.chat);
			IMClass imClass = ImDao.getClassInfo(chatRoom.getClassId());
			currentClassNameView = (TextView) findViewById(R.id.current_class_name);
			currentClassNameView.setText(imClass.getDisplayName());
		} else {
			findViewById(R.id.msg_notify_layout).setVisibility(View.GONE);
			findViewById(R.id.current_class_layout).setVisibility(View.GONE);
			titleView.setText(R.string.personal_info);
			subtitleView.setText(R.string.my);
		}
		// A room whose id is not "0" shows its name row; single-user chats and room "0" hide the
		// name row and the leave-group button.
		if (isGroup && (chatRoom == null || !"0".equals(chatRoom.getRoomId()))) {
			chatRoomNameView = (TextView) findViewById(R.id.chat_room_name);
			chatRoomNameView.setText(chatRoom.getRoomName());
		} else { 
			findViewById(R.id.delete_group).setVisibility(View.GONE);
			findViewById(R.id.chat_room_layout).setVisibility(View.GONE);
		}
		userListLayout = (ViewGroup) findViewById(R.id.user_list_layout);
	}
	
	@Override
	protected void onResume() {
		// Loading here rather than in onCreate rebuilds the member list every time the screen
		// comes back to the foreground.
		super.onResume();
		loadUsers();
	}
	
	public void loadUsers() {
		// Cleared first so that repeated resumes do not duplicate entries; for a room the list
		// stays empty until the asynchronous loader's listener acts.
		users.clear();
		if (isGroup) {
			ChatRoomMembersLoader task = new ChatRoomMembersLoader(chatRoom);
			task.setListener(new ChatRoomLoadCallback(this));
			TaskExecutor.execute(task);
		} else {
			users.add(user);
			refreshUserList();
		}
	}
	
	public void initNotifySwitch() {
		ImageView notifySwitch = (ImageView) findViewById(R.id.notify_switch);
		notifySwitch.setOnClickListener(this);
		// The icon shows the room's current notify flag, and onClick sends the inverse of that
		// flag.
		notifySwitch.setImageResource(chatRoom.isNotify() ? R.drawable.bg_check_on : R.drawable.bg_check_off);
	}
	
	public void refreshUserList() {
		// The room name row shows its modify hint and becomes tappable only when the first member
		// is the current user; the listener is never removed on later refreshes.
		if (isGroup && users.size() > 0 && currentUserId.equals(users.get(0).getUserId())) {
			findViewById(R.id.can_modify_name).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_room_layout).setOnClickListener(this);
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		// Old rows are removed before rebuilding, and the five-slot arrays are refilled each time
		// a new row is inflated.
		userListLayout.removeAllViewsInLayout();
		View[] userItemLayouts = new View[5];
		ImageView[] userAvatars = new ImageView[5];
		ImageView[] muteUserIcons = new ImageView[5];
		ImageView[] deleteUserIcons = new ImageView[5];
		TextView[] userNames = new TextView[5];
		ArrayList<User> showUsers = new ArrayList<User>(this.users);
		// placeholder entries: "-1" is the add button, "-2" the delete button
		User newUser = new User();
		newUser.setShowName("添加");
		newUser.setUserId("-1");
		showUsers.add(newUser);
		// A size above 2 means at least two real members plus the add tile. For example, one
		// member gives two entries and no delete tile, and even then the first member must be the
		// current user.
		if (showUsers.size() > 2) {
			User user = showUsers.get(0);
			if (currentUserId.equals(user.getUserId())) {
				User deleteUser = new User();
				deleteUser.setShowName("删除");
				deleteUser.setUserId("-2");
				showUsers.add(deleteUser);
			}
		}
		int count = showUsers.size();
		for (int i = 0; i < count; i++) {
			User user = showUsers.get(i);
			// A new row is inflated at indexes 0, 5, 10 and so on. For example, 7 entries make two
			// rows, and indexes 5 and 6 fill slots 0 and 1 of the second row.
			if ((i % userItemLayouts.length) == 0) {
				View row = inflater.inflate(R.layout.chat_user_list_item, userListLayout, false);
				userItemLayouts[0] = row.findViewById(R.id.item1);
				userAvatars[0] = (ImageView) row.findViewById(R.id.user_avatar1);
				muteUserIcons[0] = (ImageView) row.findViewById(R.id.mute_user1);
				deleteUserIcons[0] = (ImageView) row.findViewById(R.id.delete_user1);
				userNames[0] = (TextView) row.findViewById(R.id.user_name1);
				userItemLayouts[1] = row.findViewById(R.id.item2);
				userAvatars[1] = (ImageView) row.findViewById(R.id.user_avatar2);
				muteUserIcons[1] = (ImageView) row.findViewById(R.id.mute_user2);
				deleteUserIcons[1] = (ImageView) row.findViewById(R.id.delete_user2);
				userNames[1] = (TextView) row.findViewById(R.id.user_name2);
				userItemLayouts[2] = row.findViewById(R.id.item3);
				userAvatars[2] = (ImageView) row.findViewById(R.id.user_avatar3);
				muteUserIcons[2] = (ImageView) row.findViewById(R.id.mute_user3);
				deleteUserIcons[2] = (ImageView) row.findViewById(R.id.delete_user3);
				userNames[2] = (TextView) row.findViewById(R.id.user_name3);
				userItemLayouts[3] = row.findViewById(R.id.item4);
				userAvatars[3] = (ImageView) row.findViewById(R.id.user_avatar4);
				muteUserIcons[3] = (ImageView) row.findViewById(R.id.mute_user4);
				deleteUserIcons[3] = (ImageView) row.findViewById(R.id.delete_user4);
				userNames[3] = (TextView) row.findViewById(R.id.user_name4);
				userItemLayouts[4] = row.findViewById(R.id.item5);
				userAvatars[4] = (ImageView) row.findViewById(R.id.user_avatar5);
				muteUserIcons[4] = (ImageView) row.findViewById(R.id.mute_user5);
				deleteUserIcons[4] = (ImageView) row.findViewById(R.id.delete_user5);
				userNames[4] = (TextView) row.findViewById(R.id.user_name5);
				userListLayout.addView(row);
			}
			bindUserItem(user, userItemLayouts[(i % userItemLayouts.length)],
					userAvatars[(i % userItemLayouts.length)],
					muteUserIcons[(i % userItemLayouts.length)],
					deleteUserIcons[(i % userItemLayouts.length)],
					userNames[(i % userItemLayouts.length)]);
		}
		// The whole list area gets one click listener on top of each tile's own listener.
		userListLayout.setOnClickListener(new ExpandMembersListener(this));
	}
	
	/**
	 * Fills one tile. Id "-1" is the add tile and opens RoomInfoClickListener, "-2" is the delete
	 * tile and opens ShowMembersListener, and any other id is a real member whose tap goes to
	 * MemberClickListener. The mute icon is hidden in every case.
	 */
	private void bindUserItem(final User user, View itemLayout, ImageView userAvatar, ImageView muteUserIcon, ImageView deleteUserIcon, TextView userName) {
		muteUserIcon.setVisibility(View.GONE);
		if ("-1".equals(user.getUserId())) {
			if (canModify) {
				itemLayout.setVisibility(View.INVISIBLE);
			} else {
				itemLayout.setVisibility(View.VISIBLE);
			}
			userAvatar.setImageResource(R.drawable.icon_img_new);
			itemLayout.setOnClickListener(new RoomInfoClickListener(this));
		} else if ("-2".equals(user.getUserId())) {
			if (canModify) {
				itemLayout.setVisibility(View.INVISIBLE);
			} else {
				itemLayout.setVisibility(View.VISIBLE);
			}
			userAvatar.setImageResource(R.drawable.icon_info_delete);
			itemLayout.setOnClickListener(new ShowMembersListener(this));
		} else {
			itemLayout.setVisibility(View.VISIBLE);
			// The suffix for avatarSize is appended to the member's avatar address, and
			// avatar_person is the default image.
			String avatar = user.getAvatar() + ImageSizeUtil.getSizeSuffix(avatarSize);
			ImageUtils.showImageWithDefault(avatar, userAvatar, R.drawable.avatar_person);
			itemLayout.setOnClickListener(new MemberClickListener(this, user));
		}
		userName.setText(user.getShowName());
		if (canModify) {
			deleteUserIcon.setVisibility(View.VISIBLE);
		} else {
			deleteUserIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.notify_switch:
				// The toggle is sent only when the network is available; the switch icon is not
				// changed here, and ChatRoomSwitchCallback receives the task's outcome.
				if (NetworkUtil.isNetworkAvailable()) {
					SetNotifyTask task = new SetNotifyTask(chatRoom, !chatRoom.isNotify());
					task.setCallback(new ChatRoomSwitchCallback(this));
					TaskExecutor.execute(task);
				} else {
					ActivityNavigator.showToast("网络错误！");
				}
				break;
			case R.id.chat_room_layout:
				showChangeRoomNameDialog();
				break;
			case R.id.delete_group:
				// Leaving applies only to rooms whose id is not "0", the same rule that hides the
				// button, and the room is passed as the task's argument.
				if (isGroup && !"0".equals(chatRoom.getRoomId())) {
					TaskExecutor.execute(new ExitChatRoomTask(this), chatRoom);
				}
				break;
			case R.id.delete_history:
				String targetName;
				String targetId;
				String targetClassId;
				// The chat id, display name and class id come from the room or from the user; the
				// class id selects the user key that goes to the confirm listener with the chat
				// id.
				if (isGroup) {
					targetName = "该群组";
					targetId = chatRoom.getChatId();
					targetClassId = chatRoom.getClassId();
				} else {
					targetId = user.getChatId();
					targetName = user.getShowName();
					targetClassId = user.getClassId();
				}
				
				final String currentUserKey = UserPrefs.getUserKey(targetClassId);
				final String chatId = targetId;
				// Nothing is deleted until the confirm button is pressed, and cancel only closes
				// the dialog.
				TaskExecutor.createDialogBuilder(this)
						.setMessage("确定删除和" + targetName + "的聊天记录吗？")
						.setPositiveButton(R.string.confirm, new DeleteRecordConfirmListener(this, chatId, currentUserKey))
						.setNegativeButton(R.string.cancel, null).create().show();
				break;
		}
	}
	
	private void showChangeRoomNameDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.change_chat_room_name_layout, null);
		EditText editText = (EditText) view.findViewById(R.id.username_edit);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		
		// The edit box starts with the current room name, and RoomNameEditListener gets both the
		// box and the dialog so it can read the text and close the dialog.
		editText.setText(chatRoom.getRoomName());
		Dialog dialog = new Dialog(this, R.style.no_frame_dialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		//这里可以设置dialog显示的位置
		window.setGravity(Gravity.BOTTOM);
		//这里设置dialog宽度为充满全屏
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		confirm.setOnClickListener(new RoomNameEditListener(this, editText, dialog));
		dialog.setOnShowListener(new ShowSoftInputListener(this));
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes the activity, and setting the slide-out transition after it
		// replaces the default exit animation.
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}
}
