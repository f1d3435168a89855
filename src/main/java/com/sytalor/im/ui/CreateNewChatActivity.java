/*
 * Lists the user's classes and their members in an expandable list so a contact can be picked for
 * a new chat or as the target of a share. onCreate starts with the list visible and launches
 * NewChatLoadTask with the optional defaultOpenClassId extra. ChatListHandler turns MSG_REFRESH
 * into a call to refreshList on the handler's thread. refreshList reads classList, userMap,
 * classMap and openGroupPosition. It then either swaps in the empty layout with join and create
 * buttons, or installs the adapter and listeners and expands the requested group. showShareDialog
 * is a static helper that asks for confirmation before a share item is sent to a chosen user.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ContactsExpandableAdapter;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateNewChatActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The only message ChatListHandler acts on; any other what value is ignored.
	 */
	private static final int MSG_REFRESH = 1;

	ArrayList<IMClass> classList;
	HashMap<String, ArrayList<User>> userMap;
	HashMap<String, IMClass> classMap;

	AnimatedExpandableListView listView;
	/**
	 * Group to expand once the adapter is set; -1 means no group is opened.
	 */
	int openGroupPosition = -1;
	SafeHandler handler = new ChatListHandler(this);

	ShareItem shareItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finishIfNotLoggedIn();
		setContentView(R.layout.publish_state_pick_user_layout);
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("请选择联系人");
		listView = (AnimatedExpandableListView) findViewById(R.id.pick_list);

		emptyLayout = findViewById(R.id.empty_layout);
		emptyLayout.findViewById(R.id.join_class).setOnClickListener(this);
		emptyLayout.findViewById(R.id.create_class).setOnClickListener(this);

		// The list starts visible and the empty layout hidden; refreshList swaps them when there
		// are no classes.
		emptyLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		String openClassId = getIntent().getStringExtra("defaultOpenClassId");
		new NewChatLoadTask(this, openClassId).start();
	}

	private View emptyLayout;

	public void refreshList() {
		// A null or empty class list shows the join/create prompt and returns before the share
		// item, adapter and listeners are set up.
		if (classList == null || classList.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			return;
		}

		// The share item is parsed again from the launching intent on every refresh that has
		// classes.
		shareItem = parseShareIntent(getIntent());

		ContactsExpandableAdapter adapter = new ContactsExpandableAdapter(this,
				classList, userMap, classMap);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new NewChatChildClickListener(this,
				adapter));
		listView.setOnGroupClickListener(new NewChatGroupClickListener(this));
		listView.setOnGroupExpandListener(new ExpandGroupListener(this, adapter));
		// Expansion happens after setAdapter, since the group position indexes the adapter's
		// groups.
		if (openGroupPosition != -1) {
			listView.expandGroup(openGroupPosition);
		}
	}

	static class ChatListHandler extends SafeHandler<CreateNewChatActivity> {
		public ChatListHandler(CreateNewChatActivity outerContext) {
			super(outerContext);
		}

		@Override
		public void onMessage(CreateNewChatActivity outer, Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				outer.refreshList();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the preview text by share type: text shows the content, a web link shows the content
	 * followed by the link, spannable content is converted with toString, and any other type keeps
	 * the picture placeholder. The confirm button hands the user and item to
	 * ShareDialogClickListener, while cancel just closes the dialog.
	 */
	public static void showShareDialog(BaseActivity activity, User targetUser,
			ShareItem shareItem) {
		String message = "[图片]";
		if (shareItem.shareType == ShareItem.TYPE_TEXT) {
			// For text shares the content is cast directly, so shareContent must hold a String for
			// this type.
			message = (String) shareItem.shareContent;
		} else if (shareItem.shareType == ShareItem.TYPE_WEB_LINK) {
			message = shareItem.shareContent + shareItem.shareLink;
		} else if (shareItem.shareType == ShareItem.TYPE_SPANNABLE_STRING) {
			message = shareItem.shareContent.toString();
		}
		TaskExecutor.createDialogBuilder(activity)
				.setTitle("分享")
				.setMessage(message)
				.setPositiveButton(R.string.confirm,
						new ShareDialogClickListener(activity, targetUser,
								shareItem))
				.setNegativeButton(R.string.cancel, null).create().show();
	}

	@Override
	public void onBackPressed() {
		// Finishes directly instead of calling super, then slides the screen out to the right.
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.join_class:
			ActivityNavigator.openClassCreateSearchByClassid(this);
			break;
		case R.id.create_class:
			ActivityNavigator.openCreateClass(this);
			break;
		}
	}
}
