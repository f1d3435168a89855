/*
 * Shows one class's contacts in three modes chosen by the newInstance arguments: plain browsing,
 * picking users to start a chat (isCreateChat), and picking a target for a pending ShareItem.
 * loadContacts runs a ChatGroupTasks.ContactsLoadTask whose ContactsLoadCallback returns the
 * result to showContacts, and ContactsReceiver triggers reloads. It also changes the class avatar
 * or card background: showEditDialog stores isAvatar and offers camera or album through
 * AvatarOptionsListener, and onActivityResult gathers the picked image into photoUri before
 * starting ImageUploadTask. The upload callbacks read classInfo, isAvatar, activity and
 * progressDialog from this fragment.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ContactsListAdapter;
import com.sytalor.im.model.Contacts;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ChatGroupTasks;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactsFragment
        extends BaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * True when picking users for a new chat; enables the selection strip and the confirm button.
     */
    private boolean isCreateChat;
    /**
     * Non-null puts the fragment in share mode, where a row tap opens the share dialog instead of
     * user info.
     */
    private ShareItem shareItem;
    /**
     * Package-visible because ImageUploadTask and UploadCallback read the class id from it.
     */
    IMClass classInfo; // 传递的参数
    private ListView contactsList;
    private LinearLayout selectUserLayout;
    /**
     * Avatar views in the selection strip, keyed by user id; its size is the count shown on the
     * confirm button.
     */
    private HashMap<String, ImageView> selectedAvatars = new HashMap<String, ImageView>();
    private View selectTip;
    private ContactsListAdapter adapter;
    private Button confirmButton;
    /**
     * Set in onAttach(); used by the list adapter, the dialogs and the upload callbacks.
     */
    BaseActivity activity;
    /**
     * Shown before an image upload and dismissed by UploadCallback on error or by
     * UpdateResultCallback when the server update ends.
     */
    Dialog progressDialog;
	/**
	 * Set by request codes 100 and 101, then read once and cleared by 102.
	 */
	private Uri photoUri;
    
    /**
     * Arguments are read back in onCreate(). The class must not be null, because loadContacts
     * dereferences classInfo.
     */
    public static ContactsFragment newInstance(IMClass classInfo, boolean createChat, ShareItem shareItem) {

    	ContactsFragment fragment = new ContactsFragment();

        Bundle args = new Bundle();
        args.putSerializable("IMClass", classInfo);
        args.putBoolean("isCreateChat", createChat);
        // A null shareItem means no share mode.
        args.putSerializable("share_item", shareItem);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
    	// The host activity must be a BaseActivity, or this cast throws ClassCastException.
    	this.activity = (BaseActivity) activity;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, as it is when the fragment is built by newInstance().
		Bundle args = getArguments();
		classInfo = (IMClass) args.getSerializable("IMClass");
		isCreateChat = args.getBoolean("isCreateChat");
		shareItem = (ShareItem) args.getSerializable("share_item");
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contacts_list, container, false);
		
		contactsList = (ListView) view.findViewById(R.id.contacts_list);
		
		// The selection widgets are looked up only in create-chat mode; confirmButton, selectTip
		// and selectUserLayout stay null otherwise, so updateSelection runs only from that mode.
		if (isCreateChat) {
			view.findViewById(R.id.select_user_layout).setVisibility(View.VISIBLE);
			selectUserLayout = (LinearLayout) view.findViewById(R.id.select_user);
			selectTip = view.findViewById(R.id.select_tip);
			confirmButton = (Button) view.findViewById(R.id.confirm);
			confirmButton.setOnClickListener(this);
		}

		// Registered for two actions, but ContactsReceiver acts only on the contacts sync one;
		// unregistered in onDestroyView().
		receiver = new ContactsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytalor.im.sync.contacts_list");
		filter.addAction("com.sytalor.im.internal.update_class_image");
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();

		// firstResume starts true, so the first onResume() call loads. After an item click sets it
		// false, the next onResume() skips reloading and restores it. Selections made before leaving
		// therefore survive the return.
		if (firstResume) {
			// includeAll is true only in plain browsing; for example, create-chat or share mode
			// loads with false.
			boolean showIsStudent = !(isCreateChat || shareItem != null);
			loadContacts(showIsStudent);
		} else {
			firstResume = true;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		
		// Cancels a load still in progress when the view goes away.
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

    /**
     * 拉取联系人列表
     */
    private ChatGroupTasks.ContactsLoadTask loadTask = null;

	/**
	 * At most one load runs at a time: an unfinished earlier task is cancelled before the new one
	 * starts. classInfo must be non-null here.
	 */
	public void loadContacts(boolean includeAll) {
		if (loadTask != null
				&& loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		
		loadTask = new ChatGroupTasks.ContactsLoadTask(classInfo.getClassId(), classInfo.getContactHashCode(), includeAll);
		loadTask.setListener(new ContactsLoadCallback(this));
		TaskExecutor.execute(loadTask, new String[0]);
	}

	/**
	 * 联系人列表拉取成功，更新联系人列表界面
	 */
	public void showContacts(Contacts contacts) {
		// A null result leaves the current list as it is; otherwise each call builds a new adapter
		// and reattaches the click listener.
		if (contacts != null) {
			if (activity != null) {
				adapter = new ContactsListAdapter(activity, classInfo, contacts, isCreateChat);
				contactsList.setAdapter(adapter);
				contactsList.setOnItemClickListener(this);
			}
		}
	}

	/**
	 * True except between an item click and the next onResume().
	 */
	private boolean firstResume = true;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Makes the next onResume() call skip its reload (see onResume()).
		firstResume = false;
		// In create-chat mode a tap toggles the row's selection and mirrors it in the avatar
		// strip.
		if (isCreateChat) {
			User user = (User) adapter.getItem(position);
			user.setSelected(!user.isSelected());
			adapter.notifyDataSetChanged();
			updateSelection(user);
		} else {
			if (shareItem != null) {
				Object obj = adapter.getItem(position);
				showShareDialog(activity, shareItem, obj);
			} else {
				int type = adapter.getItemViewType(position);
				Object obj = adapter.getItem(position);
				// Only rows of view type 3 open user info; other row types do nothing in browsing
				// mode.
				if (type == 3) {
					User user = (User) obj;
					ActivityNavigator.openUserInfoForResult(activity, user);
				}
			}
		}
	}
	
	/**
	 * Static, so it depends only on its arguments. Text shares show the text itself, and other
	 * share types show a fixed placeholder label. Confirming hands obj to ShareConfirmListener;
	 * cancelling just closes the dialog.
	 */
	public static void showShareDialog(final BaseActivity activity, final ShareItem shareItem,
			final Object obj) {
		String message = "";
		if (shareItem.shareType == ShareItem.TYPE_TEXT) {
			message = (String) shareItem.shareContent;
		} else {
			message = "[图片]";
		}
		
		TaskExecutor.createDialogBuilder(activity)
		.setTitle("分享")
		.setMessage(message)
		.setPositiveButton(R.string.confirm, new ShareConfirmListener(obj, activity, shareItem))
		.setNegativeButton(R.string.cancel, null)
		.create()
		.show();
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			// Collects selected users from user rows. lastSelected keeps the index of the last
			// selected row. For example, if only row 4 is selected, selectedIds has one id and
			// lastSelected is 4, which opens a single chat. If rows 4 and 7 are selected, a group is
			// created.
			ArrayList<String> selectedIds = new ArrayList<String>();
			int total = adapter.getCount();
			int lastSelected = -1;
			for (int i = 0; i < total; i++) {
				int type = adapter.getItemViewType(i);
				if (type == ContactsListAdapter.TYPE_USER) {
					User user = (User) adapter.getItem(i);
					if (user.isSelected()) {
						selectedIds.add(user.getUserId());
						lastSelected = i;
					}
				}
			}
			
			// No selection shows a toast; exactly one opens a direct chat with the row at
			// lastSelected and finishes the activity; two or more create a group room.
			if (selectedIds.size() == 0) {
				ActivityNavigator.showToast("请选择联系人");
			} else if (selectedIds.size() == 1) {
				// 单聊
				ActivityNavigator.openChatWithUser(activity, (User) adapter.getItem(lastSelected));
				activity.finish();
				
			} else {
				// 群聊
				if (NetworkUtil.isNetworkAvailable()) {
					// The class id is passed as the room name to CreateRoomTask; without network
					// no room is created.
					String name = classInfo.getClassId();
					TaskExecutor.execute(new ChatGroupTasks.CreateRoomTask(activity, name, selectedIds), new String[0]);
				} else {
					ActivityNavigator.showToast("网络未连接");
				}
			}
			break;

		default:
			break;
		}
	}
    
	/**
	 * Adds or removes the user's avatar in the strip to match user.isSelected(), then refreshes
	 * the count and toggles the tip; for example, after two selections the confirm label shows 2
	 * in parentheses.
	 */
	private void updateSelection(User user) {
		if (user.isSelected()) {
			// The 30dp side in pixels sizes the view and, through getSizeSuffix, the requested
			// avatar image.
			int side = activity.getResources().getDimensionPixelSize(R.dimen.size_30dp);
			ImageView itemImage = new ImageView(activity);
			itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
			lp.leftMargin = activity.getResources().getDimensionPixelSize(R.dimen.size_6dp);
			itemImage.setLayoutParams(lp);
            int childCount = selectUserLayout.getChildCount();

			// Inserted at childCount - 1, just before the current last child, so that child stays
			// at the end; with 3 children the new avatar goes to index 2.
			selectUserLayout.addView(itemImage, childCount - 1);
			
			ImageUtils
					.showImage(user.getAvatar()
							+ ImageSizeUtil.getSizeSuffix(side),
							itemImage,
							R.drawable.icon_default_select_user);
			selectedAvatars.put(user.getUserId(), itemImage);
		} else {
			// Removing an id that is not in the map returns null and changes nothing.
			ImageView imageView = selectedAvatars.remove(user.getUserId());
			if (imageView != null) {
				selectUserLayout.removeView(imageView);
			}
		}
		
		confirmButton.setText(String.format("确定(%d)", selectedAvatars.size()));
		
		// With no selections the tip shows and the strip hides; otherwise it is the reverse.
		if (selectedAvatars.size() <= 0) {
			selectTip.setVisibility(View.VISIBLE);
			selectUserLayout.setVisibility(View.GONE);
		} else {
			selectTip.setVisibility(View.GONE);
			selectUserLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Chooses avatar or card background; set by showEditDialog and read by getPhotoPath and
     * UploadCallback, so it must not change while an image is being picked or uploaded.
     */
    protected boolean isAvatar = true;
    private ContactsReceiver receiver;

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, so a cancelled picker leaves photoUri unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				// This path must equal the one AvatarOptionsListener passed to Toaster.openCamera.
				// isAvatar must not change in between.
				String path = this.getPhotoPath();
				photoUri = Uri.fromFile(new File(path));
				break;
			// Takes the returned URI; a null intent or URI leaves photoUri as it was.
			case 101:
				if (data != null && data.getData() != null) {
					photoUri = data.getData();
				}
				break;
			case 102:
				// photoUri is read once and cleared, so a repeated 102 result without a new pick
				// does nothing.
				if (photoUri != null) {
					String chosenPath = ImageUtils.getImagePath(photoUri);
					photoUri = null;
					// The upload needs network and a non-empty path resolved by
					// ImageUtils.getImagePath.
					if (NetworkUtil.isNetworkAvailable()) {
						if (!TextUtils.isEmpty(chosenPath)) {// 改变头像,发送
							progressDialog = activity.showProgressDialog("更新中...",
									null);
							progressDialog.setCancelable(true);
							// 上传改变的图片，返回图片地址后发送请求改变服务端头像
							new ImageUploadTask(this, chosenPath).start();
						}
					} else {
						ActivityNavigator.showToast("网络失败，请检查网络设置");
					}
				}

				break;
			default:
				break;
			}
		}
	}

	// handle change background and modify avatar
	public void showEditDialog(boolean isAvatar) {
		// Stored before the dialog opens, so the photo path and the later upload use the chosen
		// kind.
		this.isAvatar = isAvatar;
		String title = isAvatar ? "修改班级头像" : "修改班级卡片背景";

		TaskExecutor.createDialogBuilder(this.activity)
				.setTitle(title)
				.setItems(R.array.send_image_oper, new AvatarOptionsListener(this))
				.create()
				.show();
	}

	/**
	 * Cache directory plus class id plus the boolean as text, so avatar and background get
	 * separate files; for class id c1 the avatar path ends in c1true.
	 */
	public String getPhotoPath() {
		return CacheManager.getImageCacheDir()
				+ classInfo.getClassId() + isAvatar;
	}

	class ContactsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sytalor.im.sync.contacts_list".equals(action)) {
				
				String classId = intent.getStringExtra("classId");
				// Reloads only in plain browsing and only when the broadcast's classId extra
				// matches this class; includeAll is true, as onResume() uses in that mode.
				if (!isCreateChat
						&& shareItem == null
						&& classInfo != null
						&& classInfo.getClassId().equals(classId)) {
					loadContacts(true);
				}
			}
		}
	}

}
