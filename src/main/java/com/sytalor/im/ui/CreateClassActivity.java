/*
 * Collects a school name, class name and user name through a separate input screen, then posts
 * them to a class-creation endpoint and stores the new class locally. Tapping a row opens the
 * input screen with a request code. The result returns through onActivityResult and is posted to
 * CreateClassHandler as a Message whose what is that code, which writes both the field and its
 * TextView. The finish button checks the three fields, shows a progress dialog and runs
 * CreateClassTask. Its background step does the HTTP post, and onPostExecute parses the reply,
 * dismisses the dialog, and either saves the class or reports the error.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateClassActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes also serve as the Message.what values that CreateClassHandler switches on, so
	 * each must stay distinct from the others.
	 */
	private static final int SCHOOL_REQUEST_CODE = 10;
	private static final int CLASS_REQUEST_CODE = 12;
	private static final int NAME_REQUEST_CODE = 13;
	/**
	 * Maximum input lengths handed to the input screen; the class and user name rows both use
	 * NAME_MAX_LENGTH.
	 */
	private static final int SCHOOL_MAX_LENGTH = 10;
	private static final int NAME_MAX_LENGTH = 10;

	View schoolLayout;
	View classLayout;
	View userNameLayout;
	View finishView;
	TextView schoolTextView;
	TextView classTextView;
	TextView userNameTextView;
	/**
	 * Current values of the three required fields. Each stays null until the input screen returns
	 * RESULT_OK for its row, and the finish check treats null and empty alike.
	 */
	String schoolName;
	String className;
	String userName;
	String contactPhone;
	/**
	 * Progress dialog shown when the request starts; each branch of handleResult, including the
	 * JSON failure path, dismisses it.
	 */
	Dialog loadingDialog;

	/**
	 * Receives the input results posted by onActivityResult and applies them through the activity
	 * instance passed to onMessage.
	 */
	private SafeHandler handler = new CreateClassHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_create_choose_region);
		initViews();
		// Reads the contact_phone online configuration parameter through the Umeng analytics agent
		// when the screen is created.
		contactPhone = com.umeng.analytics.MobclickAgent.getConfigParams(this, "contact_phone");
	}

	private void initViews() {
		((TextView) findViewById(R.id.title))
				.setText(R.string.class_create_chooseregion);

		findViewById(R.id.back_layout).setOnClickListener(this);

		schoolLayout = findViewById(R.id.school_layout);
		schoolTextView = (TextView) findViewById(R.id.school_textView);

		classLayout = findViewById(R.id.class_layout);
		classTextView = (TextView) findViewById(R.id.class_textView);

		userNameLayout = findViewById(R.id.user_name_layout);
		userNameTextView = (TextView) findViewById(R.id.user_name_textView);

		finishView = findViewById(R.id.finish);

		schoolLayout.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		userNameLayout.setOnClickListener(this);
		finishView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.finish:
			// Fields are checked in the order school, class, user, so only the first missing one
			// is reported by toast, and nothing is sent until all three are non-empty.
			if (TextUtils.isEmpty(schoolName)) {
				ActivityNavigator.showToast("请填写校名！");
			} else if (TextUtils.isEmpty(className)) {
				ActivityNavigator.showToast("请填写班名！");
			} else if (TextUtils.isEmpty(userName)) {
				ActivityNavigator.showToast("请填写名字！");
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("school_name", schoolName);
				params.put("class_name", className);
				params.put("user_name", userName);
				// The dialog is shown before the task starts so it covers the whole request; the
				// task gets its data from the map, not from the empty Integer array.
				loadingDialog = showProgressDialog("", null);
				TaskExecutor.execute(new CreateClassTask(params), new Integer[0]);
			}
			break;
		case R.id.school_layout:
			// Each row opens the input screen with its own request code, title, current value and
			// length limit, so earlier input is prefilled for editing.
			showInputDialog(SCHOOL_REQUEST_CODE, getResources().getString(
					R.string.name_school), schoolName, SCHOOL_MAX_LENGTH);
			break;
		case R.id.class_layout:
			showInputDialog(CLASS_REQUEST_CODE, getResources().getString(
					R.string.class_name), className, NAME_MAX_LENGTH);
			break;
		case R.id.user_name_layout:
			showInputDialog(NAME_REQUEST_CODE, getResources().getString(
					R.string.name_teacher), userName, NAME_MAX_LENGTH);
			break;
		default:
			break;
		}
	}

	/**
	 * Starts the input screen for a result; the requestCode given here is the one onActivityResult
	 * later receives.
	 */
	public void showInputDialog(int requestCode, String title, String oldValue,
			int maxLength) {
		ActivityNavigator.openClassCreateInputInfo(this, requestCode, title,
				oldValue, maxLength);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the slide-right animation to the exit started by super.onBackPressed, which is
		// why it comes after that call.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK results are applied, so a cancelled input leaves the field unchanged; the
		// value extra is wrapped in a Message and posted rather than set directly.
		if (resultCode == RESULT_OK) {
			String value = data.getStringExtra("value");
			Message message = new Message();
			message.what = requestCode;
			message.obj = value;
			handler.sendMessage(message);
		}
	}

	/**
	 * Static, so it holds no implicit reference to the activity; a what value outside the three
	 * request codes falls through the switch and is ignored.
	 */
	static class CreateClassHandler extends SafeHandler<CreateClassActivity> {
		public CreateClassHandler(CreateClassActivity outerContext) {
			super(outerContext);
		}

		@Override
		public void onMessage(CreateClassActivity outer, Message msg) {
			String value = (String) msg.obj;
			switch (msg.what) {
			case SCHOOL_REQUEST_CODE:
				outer.schoolName = value;
				outer.schoolTextView.setText(value);
				break;
			case CLASS_REQUEST_CODE:
				outer.className = value;
				outer.classTextView.setText(value);
				break;
			case NAME_REQUEST_CODE:
				outer.userName = value;
				outer.userNameTextView.setText(value);
				break;
			}
		}
	}

	/**
	 * Inner, non-static task, so it reaches loadingDialog and the activity directly; its params
	 * field is shadowed inside doInBackground by the varargs, which carry nothing.
	 */
	class CreateClassTask extends AsyncTask<Integer, Void, String> {

		private HashMap<String, String> params;
		final CreateClassActivity activity;

		public CreateClassTask(HashMap<String, String> params) {
			this.params = params;
			this.activity = CreateClassActivity.this;
		}

		@Override
		protected String doInBackground(Integer... params) {
			return requestCreate(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * Returns null when no network is available, the server reply when the post succeeds, and
		 * an empty string when the post throws; handleResult tells these three apart.
		 */
		protected String requestCreate(Integer... params) {
			String result = null;
			if (NetworkUtil.isNetworkAvailable()) {
				try {
					result = HttpRequestHelper.postRequest(
							"https://203.0.113.10/api/v1/class/create", this.params);
				} catch (Exception e) {
					e.printStackTrace();
					// An empty string is not valid JSON, so the JSONObject constructor in
					// handleResult throws and the user sees the retry toast instead of the
					// no-network one.
					result = "";
				}
			}
			return result;
		}

		protected void handleResult(String result) {
			// null here means the network check failed before any request was sent.
			if (result == null) {
				ActivityNavigator.showToast("暂无网络，请检查网络");
				dismissDialog(loadingDialog);
			} else {
				try {
					JSONObject resultJson = new JSONObject(result);
					// The error code is read from the whole reply; only SUCCESS goes on to read
					// the data object.
					ApiErrorCode errorCode = ApiErrorCode.fromResponse(resultJson);
					if (ApiErrorCode.SUCCESS == errorCode) {
						dismissDialog(loadingDialog);
						// getJSONObject throws if data is missing, which lands in the catch below
						// with the retry toast; a missing class_id falls back to an empty string.
						JSONObject data = resultJson.getJSONObject("data");
						int errno = data.optInt("code", -1);
						String classId = data.optString("class_id", "");
						// Names are taken from the submitted map, not from the reply, so the local
						// record matches exactly what the user typed.
						String schoolName = params.get("school_name");
						String className = params.get("class_name");
						String userName = params.get("user_name");

						// Builds the local class record with fixed role, verification, tag and
						// join-confirmation values and inserts it before the success dialog shows
						// the class id.
						IMClass imClass = new IMClass();
						imClass.setSchoolName(schoolName);
						imClass.setClassId(classId);
						imClass.setClassName(className);
						imClass.setUserName(userName);
						imClass.setRoleId(1);
						imClass.setVerify(true);
						imClass.setTags("其他");
						imClass.setJoinConfirmType(1);
						ImDao.insertClass(imClass);

						String content = "创建成功，班级号为：" + classId;
						DialogHelper.showCreateClassDialog(
								CreateClassActivity.this, "创建成功", content,
								"确定", new CreateClassConfirmClickListener(
										CreateClassTask.this, classId), null,
								null, null, null);
					} else {
						String errMsg = resultJson.optString("err_msg", "");
						dismissDialog(loadingDialog);
						// This one error code gets a three-button dialog; any other failure code
						// shows its own message as a toast.
						if (ApiErrorCode.CAN_NOT_CREATE_NEED_VERIFY == errorCode) {
							DialogHelper.showCreateClassDialog(
									CreateClassActivity.this, "无法创建", errMsg,
									"联系星桥",
									new CreateClassCancelClickListener(
											CreateClassTask.this), "申请认证",
									new CreateClassConfirmListener(
											CreateClassTask.this), "取消",
									new DismissDialogListener(
											CreateClassTask.this));
						} else {
							ActivityNavigator.showToast(errorCode.getMessage());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog(loadingDialog);
					ActivityNavigator.showToast("操作失败，请重试！");
				}
			}
		}

	}
}
