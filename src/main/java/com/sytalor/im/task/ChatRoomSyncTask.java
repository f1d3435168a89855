package com.sytalor.im.task;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.sdk.base.BaseTask;

/**
 * Refetches the owning loader's room from the server in the background, discarding the result,
 * while cached members are shown.
 */
class ChatRoomSyncTask extends BaseTask {
	final ChatRoomMembersLoader owner;

	ChatRoomSyncTask(ChatRoomMembersLoader loader) {
		owner = loader;
	}

	@Override
	public void execute() {
		ClassApi.fetchChatRoom(owner.room.getClassId(), owner.room.getRoomId());
	}
}
