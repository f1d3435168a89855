/*
 * Shows the recent-conversations list. A LoadNoticesTask builds notices from the message and
 * notice stores in the background and passes them to showNotices, which installs a new
 * NoticeAdapter. Loads run on every resume and on refresh or class-list broadcasts, and each new
 * load cancels the one still running. Smack connection callbacks become local reconnect-state
 * broadcasts, which the same NoticeReceiver uses to show or hide the network banner. The receiver
 * and connection listener set up in onActivityCreated, and any running load, are torn down in
 * onDestroyView.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.ConnectionListener;

import com.sytalor.im.R;
import com.sytalor.im.adapter.NoticeAdapter;
import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.model.ChatRoom;
import com.sytalor.im.model.IMMessage;
import com.sytalor.im.model.Notice;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecentFragment extends BaseFragment implements View.OnClickListener,
														    AdapterView.OnItemClickListener,
														    AdapterView.OnItemLongClickListener,
														    ConnectionListener {

	private View rootView;
	private View emptyView;
	private View networkErrorLayout;
	private ImageView iconIndicator;
	private TextView networkErrorText;
	private ListView recentList;
	
	private LoadNoticesTask loadTask;
	/**
	 * Package-private so NoticeDialogListener can read and remove items; it is replaced on every
	 * showNotices call and stays null until the first load delivers.
	 */
	NoticeAdapter adapter;
	BaseActivity activity;
	/**
	 * Time of the last forced refresh; starting at 0 makes the first loadNotices force one.
	 */
	private long lastLoadTime = 0;
	
	private LocalBroadcastManager broadcastManager;
	NoticeReceiver receiver;
	/**
	 * The exact connection the listener was added to, so onDestroyView removes it from that same
	 * instance.
	 */
	private XMPPConnection listenedConnection;
	
	ViewStub guideStub;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity; any other activity makes this cast throw
		// ClassCastException.
		this.activity = (BaseActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recent, container, false);
		rootView = view;
		if (rootView != null) {
			recentList = (ListView) rootView.findViewById(R.id.recent_list);
			rootView.findViewById(R.id.new_chat).setOnClickListener(this);			
			emptyView = (View) rootView.findViewById(R.id.empty_view);
			networkErrorLayout = (View) rootView.findViewById(R.id.network_error_layout);
			iconIndicator = (ImageView) rootView.findViewById(R.id.icon_indicator);
			networkErrorText = (TextView) rootView.findViewById(R.id.network_error);
			// This stays an uninflated stub until showGuideIfNeeded makes it visible.
			guideStub = (ViewStub) rootView.findViewById(R.id.guide_layer);
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Both refresh actions reload the list; the reconnect-state action carries a boolean extra
		// that toggles the error banner.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sytalor.im.internal.recent_refresh");
		filter.addAction("com.sytalor.im.internal.reconnect.state");
		filter.addAction("com.sytalor.im.sync.class_list");
		receiver = new NoticeReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		broadcastManager.registerReceiver(receiver, filter);
		
		XMPPConnection xmppConnection = ImConnectionManager.getInstance().getXmppConnection();
		// Only a connection that exists at this point gets the listener; one created later is not
		// observed.
		if (xmppConnection != null) {
			xmppConnection.addConnectionListener(this);
			listenedConnection = xmppConnection;
		}
		
		// 第一次加载时显示新功能箭头
		showGuideIfNeeded();
	}

	@Override
	public void onResume() {		
		super.onResume();
		
		// The settings button gets a listener and becomes visible only for teachers; for others it
		// is hidden on each resume.
		if (App.isTeacher) {
			rootView.findViewById(R.id.chat_setting).setOnClickListener(this);
			rootView.findViewById(R.id.chat_setting).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.chat_setting).setVisibility(View.GONE);
		}
		
		loadNotices();

		XMPPConnection xmpp = ImConnectionManager.getInstance().getXmppConnection();
		// Runs only when a connection exists but is unauthenticated or disconnected. With network,
		// only the text and indicator change and the layout keeps its visibility; without network,
		// the indicator and layout are shown.
		if (xmpp != null && (!xmpp.isAuthenticated() || !xmpp.isConnected())) {
			if (NetworkUtil.isNetworkAvailable()) {
				networkErrorText.setText("正在连接服务器..."); 
				iconIndicator.setVisibility(View.GONE);
			} else {
				iconIndicator.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	void showGuideIfNeeded() {
		// The guide is shown until GuideClickListener stores recent_guide as true.
		if (! UserPrefs.getBooleanPref("recent_guide")) {
			View view = getView();
			if (view != null) {
				// Making a ViewStub visible inflates its layout, so guide_view can only be found
				// after this call.
				guideStub.setVisibility(View.VISIBLE);
				View layer = view.findViewById(R.id.guide_view);
				ImageView image = (ImageView) layer.findViewById(R.id.guide_image);
				if (App.isTeacher) {
					image.setImageResource(R.drawable.guide_teacher_duihua);
				} else {
					image.setImageResource(R.drawable.guide_other_duihua);
				}
				// A null listener still marks the layer clickable, so taps on the overlay are
				// absorbed rather than reaching the list; only the image dismisses it.
				layer.setOnClickListener(null);
				image.setOnClickListener(new GuideClickListener(this));
			}
		} else {
			guideStub.setVisibility(View.GONE);
		}
	}
	
	void loadNotices() {
		// Cancelling an unfinished load makes deliverResult drop its result, so only the newest
		// load updates the list.
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		
		boolean forceFresh = false;
		// Forces a refresh at most every 5 * 60 * 1000 = 300000 ms. With lastLoadTime 0 the first
		// call sees a huge gap, so forceFresh is true and the clock resets; a call 60000 ms later
		// gets false.
		if (System.currentTimeMillis() - lastLoadTime > 5 * 60 * 1000) {
			forceFresh = true;
			lastLoadTime = System.currentTimeMillis();
		}
		loadTask = new LoadNoticesTask(this, forceFresh);
		TaskExecutor.execute(loadTask, new String[]{});
	}
	
	/**
	 * Being static and holding only a WeakReference, the running task does not keep a destroyed
	 * fragment reachable.
	 */
	static class LoadNoticesTask extends AsyncTask<String, Void, ArrayList<Notice>> {

		/**
		 * Used only by ImDao.getBroadUser for type-2 notices.
		 */
		private boolean forceRefresh = false;
		private WeakReference<RecentFragment> fragmentRef;
		
		public LoadNoticesTask(RecentFragment fragment, boolean forceRefresh) {
			fragmentRef = new WeakReference<RecentFragment>(fragment);
			this.forceRefresh = forceRefresh;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * 构建消息列表，过程为：
		 * 1、获取到本地缓存的聊天消息，根据类型分类
		 * 2、通知消息对象实体化
		 * 3、优先显示单聊和群聊消息
		 */
		protected ArrayList<Notice> buildNotices(String... params) {	
			// Result order: system notices, then add-class notices, then type-2 notices, then the
			// type-0 and type-1 notices gathered in roomNotice and appended last.
			ArrayList<IMMessage> sysMessages = MessageDao.queryByNoticeType(IMMessage.NOTICE_TYPE_SYS);
			ArrayList<IMMessage> addClassMessages = MessageDao.queryByNoticeType(IMMessage.NOTICE_TYPE_ADD_CLASS);
			ArrayList<Notice> notices = NoticeDao.listLatest();
			ArrayList<Notice> datas = new ArrayList<Notice>(sysMessages.size() + addClassMessages.size() + notices.size() + 1);
			ArrayList<Notice> roomNotice = new ArrayList<Notice>();
			
			// Each system and add-class entry is a clone of this blank template, filled from one
			// message; a failed clone prints the trace and skips that message.
			Notice template = new Notice();
			for (IMMessage sysMessage : sysMessages) {
				try {
					Notice clone = (Notice) template.clone();
					clone.setType(Notice.TYPE_APP_NOTICE);
					clone.setId(sysMessage.getId());
					clone.setContent(sysMessage.getContent());
					clone.setFrom(sysMessage.getMsgFrom());
					clone.setTo(sysMessage.getMsgTo());
					datas.add(clone);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			sysMessages.clear();

			for (IMMessage addClassMessage : addClassMessages) {
				try {
					Notice clone = (Notice) template.clone();
					clone.setType(Notice.TYPE_ADD_CLASS);
					clone.setId(addClassMessage.getId());
					clone.setContent(addClassMessage.getContent());
					clone.setFrom(addClassMessage.getMsgFrom());
					clone.setTo(addClassMessage.getMsgTo());
					datas.add(clone);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			addClassMessages.clear();
			
			// Marks the last system or add-class entry as the bottom, before the conversation
			// notices are added; with no such messages nothing is marked.
			if (datas.size() > 0) {
				datas.get(datas.size() - 1).setBottom(true);
			}
			
			for (Notice notice : notices) {
				notice.setNoticeSum(MessageDao.countUnread(notice.getFrom()));
				int type = notice.getNoticeType();
				// For types 0 and 1 the local part of the sender must contain a '_'; otherwise
				// ids[1] throws ArrayIndexOutOfBoundsException.
				String id = ImageSizeUtil.getLocalPart(notice.getFrom());
				switch (type) {
				case 0:
					String[] ids = id.split("_");
					notice.setUser(ImDao.getUser(ids[0], ids[1]));
					notice.setType(3);
					roomNotice.add(notice);
					break;
				case 1:
					ids = id.split("_");
					ChatRoom room = ImDao.getChatRoom(ids[0], ids[1]);
					notice.setRooms(room);
					if (room != null) {
						notice.setTitle(room.getRoomName());
					}
					// Avatars load only when the room was found and the second id part is not "0";
					// with no room the title stays unset.
					if (room != null && !"0".equals(ids[1])) {
						ImDao.loadRoomAvatars(room);
					}
					notice.setType(3);
					roomNotice.add(notice);
					break;
				case 2:
					notice.setBroadUser(ImDao.getBroadUser(id, forceRefresh));
					notice.setType(3);
					datas.add(notice);
					break;
				// Notices of any other type are left out of the result.
				default:
					break;
				}
			}
			
			notices.clear();
			datas.addAll(roomNotice); // addAll with null will throw NPE!			
			roomNotice.clear();
			return datas;
		}
		
		@Override
		protected ArrayList<Notice> doInBackground(String... params) {
			return buildNotices(params);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Notice> result) {
			deliverResult(result);
		}

		/**
		 * Skipped when the fragment was collected or this task was cancelled, so a superseded load
		 * never replaces the newer list.
		 */
		protected void deliverResult(ArrayList<Notice> result) {
			RecentFragment fragment = fragmentRef.get();
			if (fragment != null && !isCancelled())
				fragment.showNotices(result);
		}
		
	}

	private void showNotices(ArrayList<Notice> notices) {
		// A null result becomes an empty list, so the empty view is shown.
		if (notices == null) {
			notices = new ArrayList<Notice>();
		}
		adapter = new NoticeAdapter(activity, notices);
		recentList.setAdapter(adapter);
		recentList.setOnItemClickListener(this);
		recentList.setOnItemLongClickListener(this);
		if (adapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Notice notice = (Notice) adapter.getItem(position);		
		// Class-state notices open the class page. Others route by noticeType: 0 opens a
		// one-to-one chat, using the sender and title when no user was resolved; 1 opens a room
		// chat; 2 opens the system notice page; other values do nothing.
		if (notice.getType() == Notice.TYPE_CLASS_STATE) {
			ActivityNavigator.openClassStateOld(activity, notice.getIMClass());
		} else {
			switch (notice.getNoticeType()) {
				case 0:
					if (notice.getUser() == null) {
						ActivityNavigator.openChatWithNotice(activity, notice.getFrom(), notice.getTitle());
					} else {
						ActivityNavigator.openChatWithUser(activity, notice.getUser());
					}
					break;
				case 1:
					ActivityNavigator.openChatWithRoom(activity, notice.getRoom());
					break;
				case 2:
					ActivityNavigator.openSystemNotice(activity, notice.getBroadUser().getBroadId());
					break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Returns false for rows that are not actionable, leaving the long press unconsumed;
		// otherwise it shows the recent_list_opera dialog and consumes the press.
		if (! adapter.isActionable(position)) {
			return false;
		}
		TaskExecutor.createDialogBuilder(activity).setItems(R.array.recent_list_opera, new NoticeDialogListener(this, position)).create().show();
		return true;
	}
	
	/**
	 * An inner class so it can call loadNotices and change the fragment's views directly.
	 */
	class NoticeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.sytalor.im.internal.recent_refresh".equals(action)) {
				loadNotices();
			} else if ("com.sytalor.im.internal.reconnect.state".equals(action)) {
				// A missing extra counts as disconnected.
				boolean state = intent.getBooleanExtra("reconnect_state", false);
				if (state) {
					networkErrorLayout.setVisibility(View.GONE);
				} else {
					showNetworkError();
				}
			} else if ("com.sytalor.im.sync.class_list".equals(action)) {
				loadNotices();
			}
		}
		
	}

	@Override
	public void onDestroyView() {	
		super.onDestroyView();
		// The null checks cover a view destroyed before onActivityCreated ran.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(receiver);
		}
		if (listenedConnection != null) {
			listenedConnection.removeConnectionListener(this);
			listenedConnection = null;
		}
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.new_chat:
				ActivityNavigator.openCreateNewChat(activity);
				break;
			case R.id.chat_setting:
				// The settings screen opens only while a network is available; otherwise a toast
				// is shown.
				if (NetworkUtil.isNetworkAvailable()) {
					ActivityNavigator.openChatSetting(activity);
				} else {
					ActivityNavigator.showToast("暂无网络，请连接网络后重试");
				}
				break;
		}
	}
	
	@Override
	public void connectionClosed() {
		// Connection callbacks only post a local broadcast, and LocalBroadcastManager delivers it
		// to NoticeReceiver on the main thread, where the banner views change. Closed, failed and
		// error closures all report false.
		Intent reconnect = new Intent("com.sytalor.im.internal.reconnect.state");
		reconnect.putExtra("reconnect_state", false);
		broadcastManager.sendBroadcast(reconnect);
	}

	@Override
	public void reconnectingIn(int reconnectCount) { }

	@Override
	public void reconnectionSuccessful() {
		Intent reconnect = new Intent("com.sytalor.im.internal.reconnect.state");
		reconnect.putExtra("reconnect_state", true);
		broadcastManager.sendBroadcast(reconnect);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Intent reconnect = new Intent("com.sytalor.im.internal.reconnect.state");
		reconnect.putExtra("reconnect_state", false);
		broadcastManager.sendBroadcast(reconnect);
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Intent reconnect = new Intent("com.sytalor.im.internal.reconnect.state");
		reconnect.putExtra("reconnect_state", false);
		broadcastManager.sendBroadcast(reconnect);
	}
	
	private void showNetworkError() {
		// Acts only when the banner is hidden, so repeated failures don't reset it; it restores
		// the error text that onResume may have replaced with the connecting message.
		if (networkErrorLayout.getVisibility() != View.VISIBLE) {
			networkErrorLayout.setVisibility(View.VISIBLE);
			networkErrorText.setText(R.string.net_toast);
			networkErrorText.setVisibility(View.VISIBLE);
			iconIndicator.setVisibility(View.VISIBLE);
		}
	}
	
}
