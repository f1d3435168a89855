package com.sytalor.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.listener.UMWXHandler;
import com.sytalor.im.R;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.util.ActivityNavigator;

/**
 * Invites parents to a class: from the phone contacts, or by sharing the class number to WeChat or
 * QQ. Needs the "class_id" extra; "is_just_create" marks a class created a moment ago.
 */
public class AddContactsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message sent by LoadContactsTask once classInfo has been looked up (it may still be null).
	 */
	static final int MSG_LOAD_CLASS = 1;

	String classId;
	IMClass classInfo;
	Handler handler = new AddContactsHandler(this);

	private TextView classNameView;
	private TextView classIdView;
	private UMSocialService shareController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contacts);
		classId = getIntent().getStringExtra("class_id");
		// Every action needs the class, so the screen closes without one.
		if (TextUtils.isEmpty(classId)) {
			finish();
			return;
		}
		initViews(getIntent().getBooleanExtra("is_just_create", false));
		initShare();
		new LoadContactsTask(this).start();
	}

	private void initViews(boolean justCreated) {
		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("邀请家长");
		// A class created a moment ago gets a line saying so above the class card.
		findViewById(R.id.created_hint).setVisibility(justCreated ? View.VISIBLE : View.GONE);
		classNameView = (TextView) findViewById(R.id.class_name);
		classIdView = (TextView) findViewById(R.id.class_id);
		classIdView.setText("班级号：" + classId);
		findViewById(R.id.invite_contacts).setOnClickListener(this);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_qq).setOnClickListener(this);
	}

	/**
	 * Creates the share service and registers the WeChat and QQ handlers, as the class card screen
	 * does.
	 */
	private void initShare() {
		shareController = UMServiceFactory.getUMSocialService("com.sytalor.im");
		new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
	}

	void showClassInfo() {
		if (classInfo == null) {
			ActivityNavigator.showToast("获取班级信息失败");
			return;
		}
		classNameView.setText(classInfo.getSchoolName() + " " + classInfo.getClassName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.invite_contacts:
			ActivityNavigator.openInvitePersonFromContacts(this, classId);
			break;
		case R.id.share_weixin:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.share_qq:
			share(SHARE_MEDIA.QQ);
			break;
		}
	}

	/**
	 * Shares the class name and number as text; SharePostListener reports the outcome.
	 */
	private void share(SHARE_MEDIA media) {
		if (classInfo == null) {
			ActivityNavigator.showToast("获取班级信息中，请稍候");
			return;
		}
		String app = getString(R.string.app_name);
		String content = "我在" + app + "建立了班级“" + classInfo.getSchoolName() + " " + classInfo.getClassName()
				+ "”，班级号：" + classId + "。下载" + app + "，搜索班级号即可加入班级。";
		shareController.setShareContent(content);
		shareController.postShare(this, media, new SharePostListener(this));
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

	static class AddContactsHandler extends SafeHandler<AddContactsActivity> {

		public AddContactsHandler(AddContactsActivity activity) {
			super(activity);
		}

		@Override
		public void onMessage(AddContactsActivity activity, Message msg) {
			switch (msg.what) {
			case MSG_LOAD_CLASS:
				activity.showClassInfo();
				break;
			}
		}
	}
}
