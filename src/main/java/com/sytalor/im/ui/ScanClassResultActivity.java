/*
 * Shows a scanned class card and lets the user join the class. If the intent carries an IMClass,
 * onCreate checks the local store for it and posts MSG_CLASS_LOADED to ScanResultHandler.
 * Otherwise, when the network is available, it shows a progress dialog and starts ScanClassTask.
 * The handler stores the class and calls updateView, which fills in the card and sets the join
 * button's state. A tap on the join button either runs JoinClassTask for an open class or opens
 * the join application screen, and both paths pass the scanned text along.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image.RoundedImageViewHandler;
import com.sytalor.im.sdk.image.StaticImageLoader;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描加入班级列表
 */
public class ScanClassResultActivity extends BaseActivity implements OnClickListener {

	private TextView classIdView;
	private TextView descriptionView;
	private ImageView avatarView;

	private Dialog loadingDialog;

	/**
	 * The intent's EXTRA_TEXT; it is sent as mixkey when joining directly and passed to the
	 * application screen otherwise.
	 */
	String qrText;
	String classId;
	private IMClass classInfo;
	private Button joinButton;

	boolean alreadyJoined = false;

	private static final int MSG_CLASS_LOADED = 1;
	private static final int MSG_SHOW_ERROR = 2;

	SafeHandler handler = new ScanResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_class_result);
		qrText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
		classInfo = (IMClass) getIntent().getSerializableExtra("IMClass");
		classId = getIntent().getStringExtra("class_id");

		findViewById(R.id.back_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.class_card);

		joinButton = (Button) findViewById(R.id.btn_add_class);
		joinButton.setOnClickListener(this);
		// Stays disabled until updateView enables it. With no class in the intent and no network,
		// nothing is loaded and the button never becomes usable.
		joinButton.setEnabled(false);

		avatarView = (ImageView) findViewById(R.id.class_avatar);
		classIdView = (TextView) findViewById(R.id.class_id);
		descriptionView = (TextView) findViewById(R.id.desp);

		if (classInfo != null) {
			alreadyJoined = ImDao.hasClass(classInfo.getClassId());
			// Goes through the handler rather than calling updateView directly, so a class passed
			// in the intent follows the same path as a loaded one: the dialog is dismissed if
			// present, then the view is rendered.
			Message scanClassResult = handler.obtainMessage(MSG_CLASS_LOADED);
			scanClassResult.obj = classInfo;
			scanClassResult.sendToTarget();
		} else {
			if (NetworkUtil.isNetworkAvailable()) {
				loadingDialog = showProgressDialog("获取信息中...", null);
				new ScanClassTask(this).start();
			}
		}
	}

	private void updateView() {
		if (classInfo == null) {
			ActivityNavigator.showToast("获取班级信息失败，请重试");
		} else {
			int dimen = getResources().getDimensionPixelSize(R.dimen.size_120dp);

			// The size suffix for the 120dp pixel size is appended to the avatar URL, and the
			// image is loaded resized to that square size into a rounded view.
			String avatarUrl = classInfo.getClassAvatar() + ImageSizeUtil.getSizeSuffix(dimen);
			StaticImageLoader.loadResized(avatarUrl, new RoundedImageViewHandler(avatarView, avatarUrl), dimen, dimen);

			String classIdLabel = getResources().getString(R.string.scan_result_class_id, classInfo.getClassId());
			String className = classInfo.getClassName() + " - " + classIdLabel;
			String description = classInfo.getSchoolName();
			classIdView.setText(className);
			descriptionView.setText(description);

			// An already-joined class takes precedence over the join setting. Both refusal states
			// disable the button with the same background; only the last branch enables it.
			if (alreadyJoined) {
				joinButton.setText("已在该班级");
				joinButton.setEnabled(false);
				joinButton.setBackgroundResource(R.drawable.drawable_9fa0a0);
			} else if (classInfo.getJoinConfirmType() == IMClass.TYPE_ALLOW_NONE_TO_JOIN) {
				joinButton.setText("该班级拒绝任何人加入");
				joinButton.setEnabled(false);
				joinButton.setBackgroundResource(R.drawable.drawable_9fa0a0);
			} else {
				joinButton.setText(R.string.join_class);
				joinButton.setEnabled(true);
				joinButton.setBackgroundResource(R.drawable.drawable_f18e2c);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;

		case R.id.btn_add_class:
			// 判断返回的数据是否为公开班级返回数据
			if (classInfo.isOpenClass()) {
				ActivityNavigator.showToast("加入班级中");
				TaskExecutor.execute(new JoinClassTask(
						classInfo.getClassId(),
						UserPrefs.getStringPref(UserPrefs.USER_NAME), qrText), new Integer[0]);
			} else {
				// 判断班级是否支持加入 >> 加入班级
				ActivityNavigator.openClassJoinApply(this,
						classInfo.getClassId(),
						classInfo.getSchoolName() + " " + classInfo.getShortName(), qrText);
			}
			break;
		}
	}

	class JoinClassTask extends AsyncTask<Integer, Void, String> {
		ApiErrorCode resultCode = null;
		String joinMessage = null;
		String classId;
		String userName;
		String mixKey;
		final ScanClassResultActivity activity;

		public JoinClassTask(String classId, String userName, String mixKey) {
			super();
			this.activity = ScanClassResultActivity.this;
			this.classId = classId;
			this.userName = userName;
			this.mixKey = mixKey;
		}

		@Override
		protected String doInBackground(Integer... args) {
			return joinClass(args);
		}

		protected String joinClass(Integer... args) {
			String result = null;
			// Without a network no request is made, and NETWORK_ERROR is later shown as a toast by
			// onJoinFinished.
			if (!NetworkUtil.isNetworkAvailable()) {
				resultCode = ApiErrorCode.NETWORK_ERROR;
				return result;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("class_id", classId);
			// The role values are fixed. mixkey is added only when the scanned text is non-empty.
			params.put("role_type", "0");
			params.put("role_sub_name", "家长");
			params.put("user_name", userName);
			if (!TextUtils.isEmpty(mixKey)) {
				params.put("mixkey", mixKey);
			}

			String reqUrl = "https://203.0.113.10/api/v1/class/join";
			try {
				result = HttpRequestHelper.postRequest(reqUrl, params);
				JSONObject res = new JSONObject(result);
				// fromResponse maps the parsed reply to a code. data.msg is read only on success
				// and defaults to an empty string for the success dialog.
				resultCode = ApiErrorCode.fromResponse(res);
				if (resultCode == ApiErrorCode.SUCCESS) {
					JSONObject data = res.getJSONObject("data");
					joinMessage = data.optString("msg", "");
				}
			} catch (SdkException e) {
				resultCode = ApiErrorCode.NETWORK_ERROR;
			} catch (JSONException e) {
				resultCode = ApiErrorCode.PARSE_JSON_ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String data) {
			onJoinFinished(data);
		}

		protected void onJoinFinished(String data) {
			dismissDialog(loadingDialog);
			// Runs on the main thread after the request, so it can show the success dialog, whose
			// confirm listener receives this task, or the toast for the error code.
			if (resultCode == ApiErrorCode.SUCCESS) {
				DialogHelper.showCreateClassDialog(
						ScanClassResultActivity.this,
						"加入成功",
						joinMessage,
						"确定",
						new ScanJoinOpenMainClickListener(this), null, null, null, null);
			} else {
				resultCode.showToast();
			}
		}
	}

	static class ScanResultHandler extends SafeHandler<ScanClassResultActivity> {

		public ScanResultHandler(ScanClassResultActivity activity) {
			super(activity);
		}

		@Override
		public void onMessage(ScanClassResultActivity activity, Message msg) {
			switch (msg.what) {

			case MSG_CLASS_LOADED:
				// dismiss dialog & update view
				if (activity.loadingDialog != null) {
					activity.dismissDialog(activity.loadingDialog);
					activity.loadingDialog = null;
				}
				activity.classInfo = (IMClass) msg.obj;
				activity.updateView();
				break;

			case MSG_SHOW_ERROR:
				if (activity.loadingDialog != null) {
					activity.dismissDialog(activity.loadingDialog);
					activity.loadingDialog = null;
				}
				// The error case expects a String in obj and shows it as a toast.
				ActivityNavigator.showToast((String) msg.obj);
				break;

			}
		}

	}

}
