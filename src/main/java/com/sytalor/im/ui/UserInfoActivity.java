/*
 * Shows a class member's profile: role, tags, name, phone, and allowed chat days and times, with
 * actions to favourite, call, text or start a chat. onCreate starts UserInfoLoadTask with the
 * class and user ids from the Intent. A later MSG_LOAD_USER on UserInfoHandler calls bindUserInfo,
 * which needs user and currentClass set by then. The delete messages dismiss the progress dialog
 * and report the outcome in a toast.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.model.User;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.util.ActivityNavigator;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Codes handled by UserInfoHandler.onMessage: load binds the views, delete success closes the
	 * screen, and delete failure only dismisses the progress dialog.
	 */
	static final int MSG_LOAD_USER = 1;
	static final int MSG_DELETE_SUCCESS = 2;
	static final int MSG_DELETE_FAILED = 3;
	
	User user;
	IMClass currentClass;
	/**
	 * SafeHandler passes the owning activity into onMessage as an argument, and onMessage works
	 * only through that reference.
	 */
	SafeHandler<UserInfoActivity> handler = new UserInfoHandler(this);
	private ImageView favIcon;
	Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info);
		fetchUser();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void fetchUser() {
		Intent intent = this.getIntent();
		// Without an Intent nothing is loaded and the views stay unbound.
		if (intent != null) {
			String classId = intent.getStringExtra("class_id");
			String userId = intent.getStringExtra("user_id");
			new UserInfoLoadTask(this, classId, userId).start();
		}
	}
	
	/**
	 * Reads user and currentClass without null checks, so it must run only after the load task has
	 * set both; MSG_LOAD_USER triggers it.
	 */
	private void bindUserInfo() {
		findViewById(R.id.start_chat).setOnClickListener(this);
		favIcon = (ImageView) findViewById(R.id.fav_user);
		int favIconResource = user.isFav() ? R.drawable.icon_info_star_on : R.drawable.icon_info_star;
		favIcon.setImageResource(favIconResource);
		favIcon.setOnClickListener(this);
		View startCallLayout = findViewById(R.id.start_call);
		View sendMsgLayout = findViewById(R.id.send_msg);
		// Without a phone number the number row is hidden, and the call and SMS views get no click
		// listeners.
		if (TextUtils.isEmpty(user.getPhone())) {
			findViewById(R.id.group_name_layout).setVisibility(View.GONE);
		} else {
			findViewById(R.id.group_name_layout).setVisibility(View.VISIBLE);
			TextView numberView = (TextView) findViewById(R.id.number);
			numberView.setText(user.getPhone());
			startCallLayout.setOnClickListener(this);
			sendMsgLayout.setOnClickListener(this);
		}
		Button button = (Button) findViewById(R.id.start_chat);
		findViewById(R.id.back_layout).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(user.getShowName());
		boolean isTeacher = user.isTeacher();
		TextView roleTitleView = (TextView) findViewById(R.id.role_title);
		// The role row title is always the parent-role string; only its value switches between
		// teacher and parent.
		roleTitleView.setText(R.string.parent_role);
		TextView roleView = (TextView) findViewById(R.id.role);
		roleView.setText(isTeacher ? "老师" : "家长");
		TextView subjectTitleView = (TextView) findViewById(R.id.subject_title);
		subjectTitleView.setText(isTeacher ? R.string.name_lesson : R.string.name_role);
		TextView subjectView = (TextView) findViewById(R.id.subject);
		subjectView.setText(user.getTags());
		TextView nameTitleView = (TextView) findViewById(R.id.name_title);
		nameTitleView.setText(isTeacher ? R.string.name_teacher : R.string.name_class_student);
		TextView nameView = (TextView) findViewById(R.id.name_teacher);
		nameView.setText(user.getUserName());
		boolean isAllowTochat = user.isChatSwitchOn();
		TextView startChatTimeView = (TextView) findViewById(R.id.chat_time);
		if(isAllowTochat){
			startChatTimeView.setText(user.getStartChatTime() + " - "
					+ user.getEndChatTime());
		}else{
			startChatTimeView.setText("");
		}
		TextView[] dayViews = new TextView[7];
		dayViews[0] = (TextView) findViewById(R.id.mon);
		dayViews[1] = (TextView) findViewById(R.id.tue);
		dayViews[2] = (TextView) findViewById(R.id.wed);
		dayViews[3] = (TextView) findViewById(R.id.thu);
		dayViews[4] = (TextView) findViewById(R.id.fri);
		dayViews[5] = (TextView) findViewById(R.id.sat);
		dayViews[6] = (TextView) findViewById(R.id.sun);
		
		int activatedColor = getResources().getColor(R.color.color_20a9c6);
		int inactivatedColor = getResources().getColor(R.color.color_c9caca);
		String allowToChatWeek = user.getAllowToChatWeek();
		// Day i is highlighted when allowToChatWeek contains the digit i + 1, so "1:3" highlights
		// Monday and Wednesday. contains is a substring test, so separators do not matter.
		for (int i = 0; i < dayViews.length; i++) {
			if (isAllowTochat 
					&& allowToChatWeek.contains(String.valueOf(i + 1))) {
				dayViews[i].setTextColor(activatedColor);
			} else {
				dayViews[i].setTextColor(inactivatedColor);
			}
		}
		// The chat time section stays visible only for teachers.
		if (!user.isTeacher()) {
			findViewById(R.id.chat_time_view).setVisibility(View.GONE);
		} 
		// Permission also depends on the current class's teacher flag. When chatting is not
		// allowed, the button is disabled and shows the no-chat-time text.
		if(user.isAllowToChat(currentClass.isTeacher())){
			button.setEnabled(true);
			if(!user.isTeacher()){
				button.setText(R.string.start_chat_to_parent);
			}else{
				button.setText(R.string.start_chat);
			}
		}else{
			button.setEnabled(false);
			button.setText(R.string.none_chat_time);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.fav_user:
				// The database and the in-memory flag are flipped together, and RESULT_OK lets the
				// caller know the favourite state changed.
				ImDao.updateUserFav(user.getClassId(), user.getUserId(), !user.isFav());
				user.setFav(!user.isFav());
				int favIconResource = user.isFav() ? R.drawable.icon_info_star_on : R.drawable.icon_info_star;
				favIcon.setImageResource(favIconResource);
				setResult(RESULT_OK, new Intent());
				break;
			case R.id.send_msg:
				Toaster.sendSms(this, user.getPhone());
				break;
			case R.id.start_call:
				Toaster.dialPhone(this, user.getPhone());
				break;
			case R.id.start_chat:
				ActivityNavigator.openChatWithUser(this, user);
				// The profile closes after opening the chat, so going back from the chat skips
				// this screen.
				finish();
				break;
		}
	}
	
	/**
	 * Keeps the progress dialog in progressDialog so the handler's delete messages can dismiss it,
	 * then starts UserInfoCheckTask.
	 */
	private void deleteUser() {
		progressDialog = showProgressDialog("删除用户中...", null);
		new UserInfoCheckTask(this).start();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so that the slide-out animation replaces the default transition.
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}
	
	static class UserInfoHandler extends SafeHandler<UserInfoActivity> {

		public UserInfoHandler(UserInfoActivity owner) {
			super(owner);
		}

		@Override
		public void onMessage(UserInfoActivity owner, Message msg) {
			switch (msg.what) {
				case MSG_LOAD_USER:
					owner.bindUserInfo();
					break;
				case MSG_DELETE_SUCCESS:
					// Success dismisses the dialog, shows a toast and closes the screen, while
					// failure leaves the screen open.
					owner.dismissDialog(owner.progressDialog);
					ActivityNavigator.showToast("删除用户成功");
					owner.finish();
					break;
				case MSG_DELETE_FAILED:
					owner.dismissDialog(owner.progressDialog);
					ActivityNavigator.showToast("删除用户失败");
					break;
			}
		}
		
	}
}
