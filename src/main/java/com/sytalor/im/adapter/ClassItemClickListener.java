/*
 * Handles taps inside the class header row of ClassContactsAdapter, choosing the action by view
 * id. It reads the adapter's fragment, activity, class info, share item and default chat room.
 * When a share item is set, the chat entries lead into sharing instead of a plain chat, and the
 * private-chat share also finishes the current activity.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.ui.DebouncedClickListener;
import com.sytalor.im.classes.ContactsFragment;
import com.sytalor.im.util.ActivityNavigator;

class ClassItemClickListener extends DebouncedClickListener {
	final ClassContactsAdapter adapter;
	
	ClassItemClickListener(ClassContactsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDebouncedClick(View view) {
		switch (view.getId()) {
		case R.id.user_avatar:
			// The edit dialog needs the fragment, which only the adapter's fragment constructor
			// sets. The avatar passes true and the background passes false.
			if (adapter.contactsFragment != null) {
				adapter.contactsFragment.showEditDialog(true);
			}
			break;
		case R.id.bg_personal:
			if (adapter.contactsFragment != null) {
				adapter.contactsFragment.showEditDialog(false);
			}
			break;
		case R.id.class_notice:
			ActivityNavigator.openClassStateOld(adapter.activity, adapter.classInfo);
			break;
		case R.id.parent_state:
			ActivityNavigator.openParentState(adapter.activity, adapter.classInfo);
			break;
		case R.id.class_chat:
			// The default room can be null, for example in select mode, and is passed along
			// unchanged.
			ChatRoom chatRoom = adapter.getDefaultChatRoom();
			if (adapter.shareItem != null) {
				ContactsFragment.showShareDialog(adapter.activity, adapter.shareItem, chatRoom);
			} else {
				ActivityNavigator.openChatWithRoom(adapter.activity, chatRoom);
			}
			break;
		case R.id.private_chat:
			if (adapter.shareItem != null) {
				ActivityNavigator.openPersonalChatRoomShare(adapter.activity, adapter.classInfo.getClassId(), adapter.shareItem);
				adapter.activity.finish();
			} else {
				ActivityNavigator.openPersonalChatRoom(adapter.activity, adapter.classInfo.getClassId());
			}
			break;
		default:
			break;
		}
	}
}
