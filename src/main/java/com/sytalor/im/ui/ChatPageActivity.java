/*
 * Runs the chat screen for private chats, group rooms and a read-only notice view, with the mode
 * chosen by the extras of the launching Intent. handleIntent resolves the chat id, per-class
 * sender key and class, builds a Smack Chat or MultiUserChat on the current XMPP connection, and
 * shows or hides the input controls. onResume then starts a ChatMessageLoader, whose callbacks
 * onChatLoaded and onMoreMessagesLoaded create and extend the ChatAdapter. Text goes out at once
 * through sendMessage, while images, voice and video are only added to the list with their chat
 * object attached. A local broadcast receiver appends incoming messages and raises a relogin
 * dialog when the token expires.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ChatAdapter;
import com.sytalor.im.adapter.SmileyPagerAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.connection.VoicePlayer;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.model.SoundBean;
import com.sytalor.im.model.User;
import com.sytalor.im.model.VideoBean;
import com.sytalor.im.pageindicator.IconPageIndicator;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.record.audiorecord.RecordDialogFactory;
import com.sytalor.im.task.ChatMessageLoader;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;
import com.sytalor.im.view.IMMsgRelativeLayout;
import com.sytalor.im.view.MsgEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serves as its own click, touch, list-item and smiley listener, so every button and menu entry is
 * handled in the single onClick switch by view id.
 */
public class ChatPageActivity extends BaseActivity implements View.OnClickListener
		, View.OnTouchListener
		, AdapterView.OnItemClickListener
		, AdapterView.OnItemLongClickListener
		, SmileyPagerAdapter.OnItemSelectListener
{
	/**
	 * Contact for a private chat; null in notice mode and for group chats, and handleIntent uses
	 * that null to tell the modes apart.
	 */
	private User user;
	User targetUser;
	private ChatRoom chatRoom;
	private LayoutInflater inflater;
	private MessageReceiver receiver;
	private View smileyView, sendMenuView;
	private String[] smileyValues;
	/**
	 * True when the Intent carries a non-empty notice_from or show_name; in that mode no Chat
	 * object is built and the input and right icon are hidden.
	 */
	boolean fromNotice = false;
	String noticeFrom;
	String showName;
	/**
	 * Target file of the pending camera capture; kept in the instance-state bundle so
	 * onActivityResult can still find it if the activity is recreated while the camera app is
	 * open.
	 */
	String photoPath;

	/*控件*/
	MsgEditText msgInput;
	ImageView sendMoreBtn
			, sendMessageBtn
			, sendExpressionBtn;
	ImageButton sendTextBtn;
	ListView chatList;
	LinearLayout operLayout;
	Dialog reloginDialog2;
	View topDivider;
	View inputLayout;
	TextView titleView;

	/**
	 * Only one of privateChat and groupChat is built for a given mode; in notice mode both stay
	 * null and the send controls are hidden.
	 */
	private org.jivesoftware.smack.Chat privateChat = null;
	private org.jivesoftware.smackx.muc.MultiUserChat groupChat = null;
	private boolean isGroupChat = false;
	
	ChatAdapter messageAdapter;
	/**
	 * Stands for the local user as the sender of outgoing messages and is handed to every
	 * ChatMessageLoader; built at the end of handleIntent.
	 */
	User selfUser;

	/*chat id*/
	String chatId;
	/**
	 * Per-class user key from UserPrefs, used as the from address of packets and as the first
	 * loader argument.
	 */
	private String senderId;
	
	private ShareItem shareItem;
	/**
	 * Cleared by onActivityResult so the onResume that follows a picker, camera or recorder does
	 * not reload the history; that onResume sets it back to true for later resumes.
	 */
	private boolean needsReload = true;
	/**
	 * Marks a load-more request in flight; onMoreMessagesLoaded clears it whether or not anything
	 * came back.
	 */
	boolean loadingMore = false;
	/**
	 * The latest loader; a new load cancels it first if it has not finished, so only one loader
	 * delivers results at a time.
	 */
	private ChatMessageLoader messageLoader = null;
	private LocalBroadcastManager broadcastManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Restores the camera target before anything else so a capture result arriving after
		// recreation can use it.
		if(savedInstanceState != null){
			photoPath = savedInstanceState.getString("photoPath");
		}
		setContentView(R.layout.chat);
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}
		
	private void initViews(){
		inflater = LayoutInflater.from(this);
		// Both panels are inflated without a parent and are only attached later, when postShowView
		// or the smiley button places them into operLayout.
		smileyView = inflater.inflate(R.layout.smiley_input, null);
		sendMenuView = inflater.inflate(R.layout.chat_send_menu, null);
		inputLayout = findViewById(R.id.input_text_layout);
		topDivider = findViewById(R.id.top_divider);
		msgInput = (MsgEditText) findViewById(R.id.msg_input);
		sendTextBtn = (ImageButton) findViewById(R.id.send_text);
		chatList = (ListView) findViewById(R.id.chat_list);
		operLayout = (LinearLayout) findViewById(R.id.oper_layout);
		titleView = (TextView) findViewById(R.id.title);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.icon_right).setVisibility(View.VISIBLE);
		findViewById(R.id.icon_right).setOnClickListener(this);
		// 相册，相机，语音，视频
		sendMenuView.findViewById(R.id.btn_publish_iphoto).setOnClickListener(this);
		sendMenuView.findViewById(R.id.btn_publish_icam).setOnClickListener(this);
		sendMenuView.findViewById(R.id.btn_publish_ivoice).setOnClickListener(this);
		sendMenuView.findViewById(R.id.btn_publish_ivideo).setOnClickListener(this);

		sendMoreBtn = (ImageView) findViewById(R.id.send_more);
		sendMoreBtn.setOnClickListener(this);
		sendMessageBtn = (ImageView) findViewById(R.id.send_message);
		sendMessageBtn.setOnClickListener(this);
		sendExpressionBtn = (ImageView) findViewById(R.id.send_expression);
		sendExpressionBtn.setOnClickListener(this);
		sendTextBtn.setOnClickListener(this);
		
		IMMsgRelativeLayout layout = (IMMsgRelativeLayout)findViewById(R.id.content_view);
		layout.setSizeListener(new ChatPageKeyboardListener(this));
		msgInput.addTextChangedListener(new ChatInputTextWatcher(this));
		msgInput.setOnFocusChangeListener(new ChatFocusListener(this));
		msgInput.setOnTouchListener(new ChatTouchListener(this));
		chatList.setOnTouchListener(this);
		chatList.setOnScrollListener(new ChatScrollListener(this));
		chatList.setOnItemClickListener(this);
		chatList.setOnItemLongClickListener(this);
		smileyValues = getResources().getStringArray(R.array.smiley_values);
		// Listens on the app-local broadcast bus for new messages and token expiry; onDestroy
		// unregisters the receiver.
		IntentFilter intentFilter = new IntentFilter() ;
		intentFilter.setPriority(1000) ;
		intentFilter.addAction("com.sytalor.im.internal.new_message");
		intentFilter.addAction("com.sytalor.im.internal.token.expired");
		receiver = new MessageReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(receiver, intentFilter);
		// Comes last because handleIntent toggles views found above and may finish the activity.
		handleIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-runs handleIntent on the same instance, replacing chat id, sender and Chat objects;
		// the history is reloaded by the onResume that follows, unless needsReload was cleared.
		handleIntent(intent);
	}

	/**
	 * 处理意图
	 *
	 * @param intent 传过来的意图
	 */
	private void handleIntent(Intent intent) {
		// Either extra being non-empty switches to notice mode, and then the user and room extras
		// are not read at all.
		noticeFrom = intent.getStringExtra("notice_from");
		showName = intent.getStringExtra("show_name");
		if(TextUtils.isEmpty(noticeFrom) && TextUtils.isEmpty(showName)){
			user = (User) intent.getSerializableExtra("user");
			chatRoom = (ChatRoom) intent.getSerializableExtra("room");
		} else {
			fromNotice = true;
		}
		shareItem = (ShareItem)intent.getSerializableExtra("share_item");
		// Outside notice mode, with no user and no room to chat with, the page closes.
		if(!fromNotice && user == null && chatRoom == null){
			finish();
			return;
		}
		// Not notice mode and no user means chatRoom is set, because the check above already
		// finished the page when both were missing.
		isGroupChat = !fromNotice && user == null;
		org.jivesoftware.smack.XMPPConnection xmppConnection = ImConnectionManager.getInstance().getXmppConnection();
		// Without a live XMPP connection no Chat object can be built, so the page closes.
		if(xmppConnection == null) {
			finish();
			return;
		}
		String classId;
		if(isGroupChat){
			chatId = chatRoom.getChatId();
			classId = chatRoom.getClassId();
			senderId = UserPrefs.getUserKey(chatRoom.getClassId());
			groupChat = new org.jivesoftware.smackx.muc.MultiUserChat(xmppConnection, chatId);
			// A gagged room hides the whole input area.
			if(chatRoom.isGag()){
				findViewById(R.id.chat_input).setVisibility(View.GONE);
			}
		} else {
			if(fromNotice){
				chatId = noticeFrom;
				// The class id is the part before the first underscore of getLocalPart's result,
				// e.g. "12_34" gives "12".
				classId = ImageSizeUtil.getLocalPart(noticeFrom).split("_")[0];
				senderId = UserPrefs.getUserKey(classId);
			} else {
				chatId = user.getChatId();
				classId = user.getClassId();
				senderId = UserPrefs.getUserKey(user.getClassId());
				privateChat = xmppConnection.getChatManager().createChat(chatId, null);
			}
		}
		// Every mode needs the class record; without it the page closes before any state below is
		// set.
		final IMClass imClass = ImDao.getClassInfo(classId);
		if(imClass == null){
			finish();
			return;
		}

		if(fromNotice){
			findViewById(R.id.chat_time_layout).setVisibility(View.GONE);
			findViewById(R.id.chat_input).setVisibility(View.GONE);
			findViewById(R.id.icon_right).setVisibility(View.GONE);
		} else if(!isGroupChat){
			// The teacher flag of the class decides, through the user, whether to show the input
			// or the button that holds the next allowed chat time.
			if(user.isAllowToChat(imClass.isTeacher())){
				findViewById(R.id.chat_time_layout).setVisibility(View.GONE);
				findViewById(R.id.chat_input).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.chat_time_layout).setVisibility(View.VISIBLE);
				String nextAllowChatTime = user.getNextAllowChatTime();
				((Button) findViewById(R.id.next_chat_time)).setText(nextAllowChatTime);
				findViewById(R.id.chat_input).setVisibility(View.GONE);
			}
		}
		// Records the open chat id in App; onResume sets it again and onPause clears it to null.
		App.currentUserId = chatId;
		String avatarUrl = UserPrefs.getStringPref("avatar_url");
		selfUser = new User();
		selfUser.setClassId(classId);
		selfUser.setUserId(senderId);
		selfUser.setAvatar(avatarUrl);
		selfUser.setShowName(imClass.getShowName());
	}
	
	/**
	 * Appends incoming messages to the list and shows the relogin dialog on token expiry; other
	 * actions are ignored.
	 */
	class MessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if("com.sytalor.im.internal.new_message".equals(action)){
				IMMessage message = (IMMessage)intent.getSerializableExtra("message");
				addMessageToList(message);
			} else if("com.sytalor.im.internal.token.expired".equals(action)){
				showReloginDialog();
			}
		}
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(broadcastManager != null){
			broadcastManager.unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		if(this.chatId != null){
			App.currentUserId = this.chatId;
		}
		// Started on every resume, including returns from pickers where the history is not
		// reloaded.
		new ChatMarkReadTask(this).start();
		if(needsReload){
			setupSmileyPanel();
		} else {
			needsReload = true;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides and empties the bottom panel and stops voice playback so neither carries on in the
		// background.
		if(operLayout.getVisibility() == View.VISIBLE){
			operLayout.setVisibility(View.GONE);
			operLayout.removeAllViewsInLayout();
		}
		VoicePlayer.getInstance().stop();
		App.currentUserId = null;
	}
	
	/**
	 * 加载消息列表
	 */
	private void setupSmileyPanel(){
		// Starts the history load, then wires a fresh SmileyPagerAdapter to the pager and
		// indicator at page 0.
		loadMessages();
		ViewPager smileyPager = (ViewPager) smileyView.findViewById(R.id.smiley_content);
		IconPageIndicator indicator = (IconPageIndicator) smileyView.findViewById(R.id.indicator);

		SmileyPagerAdapter smileyAdapter = new SmileyPagerAdapter(this);
		smileyAdapter.setListener(this);
		smileyPager.setAdapter(smileyAdapter);
		indicator.setViewPager(smileyPager, 0);
	}

	/*异步加载聊天记录*/
	void loadMessages(){
		if(messageLoader != null && messageLoader.getStatus() != ChatMessageLoader.Status.FINISHED){
			messageLoader.cancel(true);
		}
		// The loader receives senderId and chatId as its two string parameters and reports back
		// through onChatLoaded.
		messageLoader = new ChatMessageLoader(this, fromNotice, isGroupChat, selfUser);
		TaskExecutor.execute(messageLoader, new String[]{senderId, chatId});
	}
	/*异步加载更多的聊天记录*/
	void loadMoreMessages(){
		if(messageAdapter != null){
			// Uses the adapter's last message time as the cursor for the next page; nothing
			// happens before the first load has built the adapter.
			long lastMsgTime = messageAdapter.getLastMessageTime();
			if(messageLoader != null && messageLoader.getStatus() != ChatMessageLoader.Status.FINISHED){
				messageLoader.cancel(true);
			}
			messageLoader = new ChatMessageLoader(this, fromNotice, isGroupChat, selfUser, lastMsgTime);
			TaskExecutor.execute(messageLoader, new String[]{senderId, chatId});
		}
	}

	// 点击任何控件都会调用该方法
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.icon_right: // 跳入用户信息页
			if(isGroupChat){
				// Room id "0" opens the class group info screen; any other room opens the chat
				// settings screen.
				if("0".equals(chatRoom.getRoomId())){
					ActivityNavigator.openClassGroupInfoForResult(this, chatRoom);
				} else {
					ActivityNavigator.openUserChatSettingForResult(this, chatRoom);
				}
			} else {
				ActivityNavigator.openUserInfo(this, user);
			}
			break;
		case R.id.send_expression:
			NetworkUtil.hideKeyboard(this);
			// The panel is shown after 200 ms and ViewSwapRunnable runs after another 200 ms, both
			// posted after the keyboard hide call.
			postShowView(smileyView);
			new Handler().postDelayed(new ViewSwapRunnable(this), 200);
			break;
		case R.id.send_message:
			operLayout.removeAllViewsInLayout();
			operLayout.setVisibility(View.GONE);
			sendExpressionBtn.setVisibility(View.VISIBLE);
			sendMessageBtn.setVisibility(View.GONE);
			NetworkUtil.showKeyboard(msgInput);
			break;
		case R.id.send_more:
			NetworkUtil.hideKeyboard(this);
			postShowView(sendMenuView);
			break;

		case R.id.send_text: // 发送消息
			// Without a network a toast appears and the typed text stays; empty input is ignored,
			// and the field is cleared only after a send attempt.
			if(!NetworkUtil.isNetworkAvailable()){
				ActivityNavigator.showToast("网络未连接");
			} else {
				String msg = msgInput.getText().toString();
				if(!TextUtils.isEmpty(msg)){
					sendMessage(msg, IMMessage.TYPE_TEXT);
					msgInput.setText("");
				}

			}
			break;
		// 打开相册
		case R.id.btn_publish_iphoto:
			ActivityNavigator.openPicturePick(this, 0);
			break;
		// 打开照相机
		case R.id.btn_publish_icam:
			openCamera();
			break;
		case R.id.btn_publish_ivoice:
			// Voice and video use separate RecordDialogFactory classes with their own callbacks.
			RecordDialogFactory.showRecordDialog(this, new ChatRecordListener(this));
			break;
		case R.id.btn_publish_ivideo: {
			com.sytalor.im.record.videorecord.RecordDialogFactory.createRecordDialog(this, new VideoRecordCallback(this));
			break;
		}

		}
	}

	/**
	 * Delays the panel swap by 200 ms through ChatViewUpdater and returns the same view for
	 * chaining.
	 */
	private View postShowView(View view){
		new Handler().postDelayed(new ChatViewUpdater(this, view), 200);
		return view;
	}
	
	// 发送消息
	void sendMessage(String msg,int messageType){
		// A group chat sends a groupchat-type packet and everything else a chat-type packet, with
		// from set to senderId and to set to chatId.
		org.jivesoftware.smack.packet.Message request = new org.jivesoftware.smack.packet.Message();
		request.setBody(msg);
		if(isGroupChat){
			request.setType(org.jivesoftware.smack.packet.Message.Type.groupchat);
		} else {
			request.setType(org.jivesoftware.smack.packet.Message.Type.chat);
		}
		request.setFrom(senderId);
		request.setTo(chatId);
		// Type and timestamp travel as packet properties beside the body.
		request.setProperty("message_type", messageType);
		request.setProperty("message_time", System.currentTimeMillis());
		IMMessage message = new IMMessage();
		message.setChatInOut(IMMessage.TYPE_CHAT_OUT);
		message.setReadStatus(IMMessage.STATUS_READ);
		message.setMsgFrom(senderId);
		message.setMsgTo(chatId);
		message.setMsgType(messageType);
		message.setContent(msg);
		message.setMsgTime(System.currentTimeMillis());
		message.setChatType(isGroupChat ? IMMessage.TYPE_GROUP_CHAT : IMMessage.TYPE_CHAT);
		message.setUser(selfUser);

		// Any exception while sending marks the message SEND_ERROR and shows a toast instead of
		// failing the click.
		try {
			if(isGroupChat){
				groupChat.sendMessage(request);
			} else {
				privateChat.sendMessage(request);
			}
			message.setSendStatus(IMMessage.SEND_SUCCESS);
		} catch (Exception e) {
			ActivityNavigator.showToast("发送失败");
			message.setSendStatus(IMMessage.SEND_ERROR);
		} finally {
			// Runs after success or failure, so a failed message is still saved and shown,
			// carrying its error status.
			new SaveNoticeTask(this, message).start();
			addMessageToList(message);
		}
		
	}
	
	void addMessageToList(IMMessage msg){
		// Messages arriving before the first load builds the adapter, or while the page is
		// finishing, are not added to the list.
		if(messageAdapter != null && !isFinishing()){
			messageAdapter.addMessage(msg);
		}
	}

	@Override
	public void onSmileySelected(int index) {
		// A valid index inserts the drawable named smiley_ plus the index, for example index 3
		// gives smiley_3, together with the text at the same index of smiley_values.
		if(index >= 0 && index < smileyValues.length){
			int resId = getResources().getIdentifier("smiley_" + index, "drawable", getPackageName());
			msgInput.appendSmiley(resId, smileyValues[index]);
		} else if(index == -1){
			// Index -1 is the delete entry and is passed to the input as a DEL key press; other
			// out-of-range values do nothing.
			msgInput.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only image messages with content respond to a tap, opening the viewer with that single
		// URL.
		Object itemValue= messageAdapter.getItem(position);
		if(itemValue instanceof IMMessage){
			IMMessage message = (IMMessage) itemValue;
			if(message.getMsgType() == IMMessage.TYPE_IMAGE){
				if(message.getContent() != null){
					String picUrl = message.getContent();
                    ActivityNavigator.openImageViewer(new String[] { picUrl }, picUrl, this);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unhandled when there is no content or the row has
		// no msg_content view.
		IMMessage msg = (IMMessage) messageAdapter.getItem(position);
		if(msg == null || TextUtils.isEmpty(msg.getContent()))
			return false;
		TextView contentView = (TextView) view.findViewById(R.id.msg_content);
		if(contentView != null){
			if(msg.getMsgType() == IMMessage.TYPE_TEXT){
			    // Text rows have their movement method cleared before the message menu opens on
			    // that view.
			    contentView.setMovementMethod(null);
			}
            RecordHelper.showMessageMenu(this, msg, contentView);
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(view.getId()){
		case R.id.chat_list:
			// A press on the list closes the bottom panel, brings back the input row and hides the
			// keyboard; returning false lets the list still scroll and handle clicks.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(operLayout.getVisibility() == View.VISIBLE){
					operLayout.setVisibility(View.GONE);
					operLayout.removeAllViewsInLayout();
				}
				if(inputLayout.getVisibility() == View.GONE){
					inputLayout.setVisibility(View.VISIBLE);
				}
				NetworkUtil.hideKeyboard(this);
			}
			break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		NetworkUtil.hideKeyboard(this);
		// Cancels an unfinished loader on leaving so it cannot report back into a closing page.
		if(messageLoader != null && messageLoader.getStatus() != ChatMessageLoader.Status.FINISHED){
			messageLoader.cancel(true);
		}
		overridePendingTransition(R.anim.stay , R.anim.push_right_out);
	}

	private void openCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without an app that handles the capture intent only a toast is shown and photoPath stays
		// unchanged.
		if (intent.resolveActivity(getPackageManager()) == null) {
			ActivityNavigator.showToast("没有照相机");
		} else{
			// The timestamp name, such as 20240101_120000.jpg, places the capture file in the
			// message cache directory.
			String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			photoPath = CacheManager.getMessageCacheDir() + fileName + ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
			startActivityForResult(intent, 100);
		}
	}

	private void openGallery(){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent = Intent.createChooser(intent, null);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// onActivityResult runs before onResume, so clearing the flag here skips the reload for
		// any returning result; case 103 sets it again.
		needsReload = false;
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 107: { // 选择的图片
				// Picker results are sent one by one as image messages, and only when a network is
				// available.
				String[] results = data.getStringArrayExtra(PicturePickActivity.resultKey);
				if(!NetworkUtil.isNetworkAvailable()){
					ActivityNavigator.showToast("网络未连接");
				}else{
					if (results != null){
						int length = results.length;
						for(int index = 0; index < length; index++){
							sendImage(results[index]);
						}
					}
				}
				break;
			}
			case 100:
				// Sends the captured file, asks the media scanner to index it, and then forgets
				// the path.
				sendImage(photoPath);
				Toaster.notifyMediaScanner(this, Uri.fromFile(new File(photoPath)));
				photoPath = null;
				break;
				case 101: {
				if(data != null && data.getData() != null){
					String picturePath = ImageUtils.getImagePath(data.getData());
					if(picturePath != null)
						sendImage(picturePath);
				}
				break;
			}
			case 103: {
				// The returned room replaces the current one and renames the title only if
				// isTheSameChatRoom matches.
				ChatRoom newChatRoom = (ChatRoom) data.getSerializableExtra("room");
				needsReload = true;
				if (this.chatRoom.isTheSameChatRoom(newChatRoom)) {
					this.chatRoom = newChatRoom;
					this.titleView.setText(this.chatRoom.getRoomName());
				}
				break;
			}

			}
		}
	}
	
	void sendImage(String photoPath){
	    // Unlike sendMessage, nothing is transmitted or saved here; the message gets the local
	    // file, no content and the matching chat object, and is handed to the list.
	    IMMessage message = new IMMessage();
	    message.setChatInOut(IMMessage.TYPE_CHAT_OUT);
	    message.setReadStatus(IMMessage.STATUS_READ);
	    message.setMsgFrom(senderId);
	    message.setMsgTo(chatId);
	    message.setMsgType(IMMessage.TYPE_IMAGE);
	    message.setContent(null);
		message.setTempFileLocalPath(photoPath);
		message.setMsgTime(System.currentTimeMillis());
		message.setChatType(isGroupChat ? IMMessage.TYPE_GROUP_CHAT : IMMessage.TYPE_CHAT);
		message.setUser(selfUser);
		if(isGroupChat){
			message.setChatObj(groupChat);
		} else {
			message.setChatObj(privateChat);
		}
		addMessageToList(message);
	}
	
	void sendVoice(String filePath, int duration){
		IMMessage message = new IMMessage();
		message.setChatInOut(IMMessage.TYPE_CHAT_OUT);
		message.setReadStatus(IMMessage.STATUS_READ);
		message.setMsgFrom(senderId);
		message.setMsgTo(chatId);
		message.setMsgType(IMMessage.TYPE_SOUND);
		// Content is built from the file name joined to a fixed media base URL, together with the
		// duration; the local file path is kept as well.
		message.setContent(SoundBean.getSoundMessageContent("http://audio.media.example/"+filePath,duration));
		message.setTempFileLocalPath(filePath);
		message.setMsgTime(System.currentTimeMillis());
		message.setChatType(isGroupChat ? IMMessage.TYPE_GROUP_CHAT : IMMessage.TYPE_CHAT);
		message.setUser(selfUser);
		if(isGroupChat){
			message.setChatObj(groupChat);
		} else {
			message.setChatObj(privateChat);
		}
		addMessageToList(message);
	}
	
	void sendVideo(String filePath, String videoImageUrl, int duration){
		IMMessage message = new IMMessage();
		message.setChatInOut(IMMessage.TYPE_CHAT_OUT);
		message.setReadStatus(IMMessage.STATUS_READ);
		message.setMsgFrom(senderId);
		message.setMsgTo(chatId);
		message.setMsgType(IMMessage.TYPE_VIDEO);
		// Content combines a URL built the same way, the preview image URL and the duration.
		message.setContent(VideoBean.getVideoMessageContent("http://video.example/"+filePath,videoImageUrl,duration));
		message.setTempFileLocalPath(filePath);
		message.setMsgTime(System.currentTimeMillis());
		message.setChatType(isGroupChat ? IMMessage.TYPE_GROUP_CHAT : IMMessage.TYPE_CHAT);
		message.setUser(selfUser);
		if(isGroupChat){
			message.setChatObj(groupChat);
		} else {
			message.setChatObj(privateChat);
		}
		addMessageToList(message);
	}

	/**
	 * Builds a new adapter over the loaded list each time, which replaces any earlier one, and
	 * sets the title to showName in notice mode or to the room name otherwise.
	 */
	public void onChatLoaded(User targetUser, String roomName, ArrayList<IMMessage> msgList){
		this.targetUser = targetUser;
		if(fromNotice){
			titleView.setText(this.showName);
		} else {
			titleView.setText(roomName);
			if(this.chatRoom != null)
				this.chatRoom.setRoomName(roomName);
		}

		this.messageAdapter = new ChatAdapter(this, msgList, isGroupChat, fromNotice);
		this.chatList.setAdapter(this.messageAdapter);
		// A shared item is sent once after the history appears; each share type becomes a text or
		// image message, and a web link is sent as its content followed by the link.
		if(shareItem != null){
			if(shareItem.shareType == ShareItem.TYPE_TEXT){
				sendMessage((String)shareItem.shareContent, IMMessage.TYPE_TEXT);
			} else if(shareItem.shareType == ShareItem.TYPE_LOCAL_IMAGE){
				String filePath = ImageUtils.getImagePath((Uri)shareItem.shareContent);
				if(filePath == null)
					return;
				sendImage(filePath);
			} else if(shareItem.shareType == ShareItem.TYPE_CHAT_IMAGE){
				sendMessage((String)shareItem.shareContent, IMMessage.TYPE_IMAGE);
			} else if(shareItem.shareType == ShareItem.TYPE_WEB_LINK){
				sendMessage(shareItem.shareContent + shareItem.shareLink, IMMessage.TYPE_TEXT);
			} else if(shareItem.shareType == ShareItem.TYPE_SPANNABLE_STRING){
				sendMessage(shareItem.shareContent.toString(), IMMessage.TYPE_TEXT);
			}
			shareItem = null;
		}
	}
	
	public void onMoreMessagesLoaded(User targetUser, ArrayList<IMMessage> msgList){
		// An empty or null page changes nothing but still clears loadingMore.
		if(msgList == null || msgList.size() == 0){}
		else{
			this.targetUser = targetUser;
			// Keeps the visible row in place: the pixel offset of the first child is taken before
			// prepending, then the list jumps to one before the index returned by prependMessages
			// at that same offset.
			int firstTop = this.chatList.getChildAt(0).getTop();
			int position = this.messageAdapter.prependMessages(msgList);
			this.chatList.setSelectionFromTop(position - 1, firstTop);
		}
		loadingMore = false;
	}
	
	/**
	 * Swaps the bottom panel for a freshly inflated layout after hiding the keyboard, input row
	 * and divider; the reveal runs 200 ms later through ShowLoadingRunnable.
	 */
	private View showLayoutPanel(int layoutResId){
		NetworkUtil.hideKeyboard(this);
		inputLayout.setVisibility(View.GONE);
		topDivider.setVisibility(View.GONE);
		View view = inflater.inflate(layoutResId, null);
		operLayout.removeAllViewsInLayout();
		operLayout.addView(view);
		operLayout.postDelayed(new ShowLoadingRunnable(this), 200);
		return view;
	}
	
	/**
	 * 弹出dialog
	 */
	@Override
	public void showReloginDialog(){
		// A new dialog is built only when none is showing, so repeated token-expired broadcasts do
		// not stack dialogs; its confirm button runs ExitClickListener.
		if(reloginDialog2 == null || !reloginDialog2.isShowing()){
			View view = LayoutInflater.from(this).inflate(R.layout.relogin_dialog, null);
			Button confirmButton = (Button)view.findViewById(R.id.confirm);
			reloginDialog2 = new Dialog(this, R.style.popup_dialog);
			reloginDialog2.setContentView(view,
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			reloginDialog2.setCanceledOnTouchOutside(true);
			confirmButton.setOnClickListener(new ExitClickListener(this));
			reloginDialog2.show();
		}
	}
}
