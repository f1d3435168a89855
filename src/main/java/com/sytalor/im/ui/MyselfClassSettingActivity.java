/*
 * Shows and edits the current user's own settings within one class. onCreate starts a
 * LoadClassTask with the "class_id" extra. SettingHandler then turns MSG_LOAD_CLASS into
 * initViews, MSG_REFRESH into bindData and MSG_TOAST into a toast. Teachers get editable name,
 * class name and subject rows; other users get name and role rows. Free-text edits go through
 * showEditDialog and list choices through DialogHelper with a SettingChoiceListener. The list path
 * ends in updateSetting, which starts a ClassInfoUpdateTask with one of the EDIT_ type codes.
 * initViews must run before bindData, because bindData writes to the views that initViews looks
 * up.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyselfClassSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * These are the what codes that SettingHandler dispatches on.
	 */
	private static final int MSG_LOAD_CLASS = 1;
	private static final int MSG_REFRESH = 2;
	private static final int MSG_TOAST = 3;

	TextView titleView;

	TextView userNameView;

	TextView classNameView;

	TextView personalityView;

	TextView subjectView;
	TextView roleView;

	IMClass classInfo;

	String currentUserId;

	SafeHandler handler = new SettingHandler(this);

	/**
	 * Being a static nested class, it holds no implicit reference to the activity; onMessage
	 * receives the activity as a parameter instead.
	 */
	static class SettingHandler extends SafeHandler<MyselfClassSettingActivity> {

		public SettingHandler(MyselfClassSettingActivity activity) {
			super(activity);
		}

		@Override
		public void onMessage(MyselfClassSettingActivity activity, Message msg) {
			// MSG_TOAST expects msg.obj to be a String; any other object fails the cast. Unknown
			// codes are ignored.
			switch (msg.what) {
			case MSG_LOAD_CLASS:
				activity.initViews();
				break;
			case MSG_REFRESH:
				activity.bindData();
				break;
			case MSG_TOAST:
				ActivityNavigator.showToast((String)msg.obj);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myself_class_setting);

		loadClassInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A missing "class_id" extra is passed to the task as null. With no intent at all, nothing
	 * loads and the screen stays empty.
	 */
	private void loadClassInfo() {
		Intent intent = getIntent();

		if (intent != null) {
			String classId = intent.getStringExtra("class_id");

			new LoadClassTask(this, classId).start();
		}
	}

	private void initViews() {
		// A null classInfo here means loading failed, so the user gets a toast and the screen
		// closes.
		if (classInfo == null) {
			ActivityNavigator.showToast("获取班级失败，请重试");
			onBackPressed();
		} else {
			findViewById(R.id.back_layout).setOnClickListener(this);
			((TextView) findViewById(R.id.title)).setText("我自己");

			TextView nameTitleView = (TextView) findViewById(R.id.name_title);
			userNameView = (TextView) findViewById(R.id.user_name);
			classNameView = (TextView) findViewById(R.id.class_name);

			// subjectView is assigned only for teachers and roleView only for others. bindData
			// takes the same isTeacher branch, so it never touches the view left unassigned.
			if (classInfo.isTeacher()) {
				findViewById(R.id.subject_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.class_name_indicator).setVisibility(View.VISIBLE);
				findViewById(R.id.class_name_layout).setOnClickListener(this);
				findViewById(R.id.subject_layout).setOnClickListener(this);
				findViewById(R.id.name_layout).setOnClickListener(this);

				subjectView = (TextView) findViewById(R.id.subject);

				nameTitleView.setText(R.string.name_teacher);
			} else {
				findViewById(R.id.class_name_indicator).setVisibility(View.INVISIBLE);
				findViewById(R.id.role_layout).setVisibility(View.VISIBLE);
				findViewById(R.id.role_layout).setOnClickListener(this);
				findViewById(R.id.name_layout).setOnClickListener(this);
				
				roleView = (TextView) findViewById(R.id.role);
				
				nameTitleView.setText(R.string.name_student);
			}

			personalityView = (TextView) findViewById(R.id.my_personality);

			currentUserId = UserPrefs.getUserId();

			bindData();
		}
	}

	/**
	 * The tags field holds the subject for a teacher and the role for anyone else, so one field
	 * fills whichever row is shown.
	 */
	private void bindData() {
		userNameView.setText(classInfo.getUserName());
		classNameView.setText(classInfo.getClassName());

		if(classInfo.isTeacher()) {
			personalityView.setText("老师");
			subjectView.setText(classInfo.getTags());
		} else {
			personalityView.setText("家长");
			roleView.setText(classInfo.getTags());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.class_name_layout:
			// Class names are limited to 10 characters through ClassNameTextWatcher.
			showEditDialog(EDIT_CLASS_NAME, "修改班级名称", classInfo.getClassName(), 10);
			break;
		case R.id.subject_layout:
			// 1).获取所有科目的列表XML数组内容
			String[] subjects = this.getResources().getStringArray(R.array.lessons);
			String currentSubject = classInfo.getTags();
			// 2).找到当前用户使用的科目的序号，默认是0
			List<String> subjectList = new ArrayList<String>(Arrays.asList(subjects));
			int selectIndex = 0;

			// Suppose lessons is [A, B, Other]. A stored "B" preselects index 1. A stored "X"
			// gives [X, A, B, Other] with index 0 checked. Prepending keeps the last entry last,
			// which SettingChoiceListener treats as the free-text option. The possibly rebuilt
			// array is also what the listener receives, so positions match.
			if (!TextUtils.isEmpty(currentSubject)) {
				// 如果库里的科目内容，不包含在我们的预定义中，则将其插入到第一行
				if (!subjectList.contains(currentSubject)) {
					subjectList.add(0, currentSubject);
					subjects = subjectList.toArray(new String[subjectList.size()]);
				} else {
					// 从数据中选出序号
					for (int i = 0; i < subjects.length; i++) {
						if (currentSubject.equals(subjects[i])) {
							selectIndex = i;
							break;
						}
					}
				}
			}

			DialogHelper.showSingleChoiceDialog(this, "修改科目", subjects,
					selectIndex, new SettingChoiceListener(EDIT_SUBJECT,
							subjects));
			break;
		case R.id.role_layout:
			// 1).获取所有角色的列表XML数组内容
			String[] roles = this.getResources().getStringArray(R.array.parent_roles);
			String currentRole = classInfo.getTags();
			// 2).找到当前用户使用的角色的序号，默认是0
			List<String> roleList = new ArrayList<String>(Arrays.asList(roles));
			int roleIndex = 0;

			// Same lookup as for subjects, but the role listener treats every entry, including the
			// last, as a direct choice.
			if (!TextUtils.isEmpty(currentRole)) {
				// 如果库里的角色内容，不包含在我们的预定义中，则将其插入到第一行
				if (!roleList.contains(currentRole)) {
					roleList.add(0, currentRole);
					roles = roleList.toArray(new String[roleList.size()]);
				} else {
					// 从数据中选出序号
					for (int i = 0; i < roles.length; i++) {
						if (currentRole.equals(roles[i])) {
							roleIndex = i;
							break;
						}
					}
				}
			}

			DialogHelper.showSingleChoiceDialog(this, "修改角色", roles, roleIndex, new SettingChoiceListener(EDIT_ROLE, roles));
			break;
		case R.id.name_layout:
			// Both branches use the same EDIT_USER_NAME code and differ only in the dialog title.
			if (classInfo.isTeacher()) {
				showEditDialog(EDIT_USER_NAME, "修改姓名", classInfo
						.getUserName(), 10);
			} else {
				showEditDialog(EDIT_USER_NAME, "修改孩子姓名", classInfo
						.getUserName(), 10);
			}
			break;
		}
	}

	/**
	 * Type codes passed to the dialogs, the confirm listener and ClassInfoUpdateTask to say which
	 * field changes.
	 */
	static final int EDIT_CLASS_NAME = 1;
	static final int EDIT_JOIN_WAY = 2;
	static final int EDIT_SUBJECT = 3;
	static final int EDIT_ROLE = 4;
	static final int EDIT_USER_NAME = 5;

	/**
	 * Builds a full-width dialog anchored to the bottom, prefilled with content and its cursor at
	 * the end. The watcher uses allowLength, the counter view and the confirm button. The confirm
	 * listener receives type and the EditText to read the new value.
	 */
	public void showEditDialog(int type, String title, String content,
			int allowLength) {
		final Dialog editDialog = new Dialog(this, R.style.no_frame_dialog);
		View editView = LayoutInflater.from(this).inflate(
				R.layout.common_info_update, null);

		TextView titleView = (TextView) editView.findViewById(R.id.title);
		EditText editText = (EditText) editView
				.findViewById(R.id.content_editText);
		TextView countTextView = (TextView) editView
				.findViewById(R.id.leave_textView);
		Button btn_confirm = (Button) editView.findViewById(R.id.btn_right);

		editText.addTextChangedListener(new ClassNameTextWatcher(this,
				btn_confirm, allowLength, countTextView));

		titleView.setText(title);
		editText.setText(content);
		// Guards setSelection, since a null content has no length.
		if (content != null) {
			editText.setSelection(content.length());
		}

		btn_confirm.setOnClickListener(new ClassNameDialogConfirmListener(this,
				editDialog, type, editText));

		editDialog.setOnKeyListener(new MyselfClassSettingBackKeyListener(this));
		editDialog.setContentView(editView);
		Window dialogWindow = editDialog.getWindow();
		editDialog.setCanceledOnTouchOutside(true);
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// Clearing these flags lets the dialog window take input-method focus; with
		// SOFT_INPUT_STATE_VISIBLE the keyboard opens with the dialog.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialogWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		editDialog.show();
	}

	/**
	 * Holds the exact array shown in the dialog, so which indexes the same entries the user saw.
	 */
	class SettingChoiceListener implements DialogInterface.OnClickListener {

		int type;

		String[] items;

		public SettingChoiceListener(int type, String[] items) {
			this.type = type;
			this.items = items;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Dismisses first, so a follow-up edit dialog is not stacked on the list.
			dialog.dismiss();
			// 加入方式
			if (type == EDIT_JOIN_WAY) {
				// 根据选项位置取 join_class_way_values 数组中的整型值
				int[] checkValues = MyselfClassSettingActivity.this
						.getResources().getIntArray(
								R.array.join_class_way_values);
				updateSetting(type, String.valueOf(checkValues[which]));
			} else if (type == EDIT_SUBJECT) {
				// The last subject entry opens a free-text dialog prefilled with the current tags
				// instead of saving the label.
				if (which == items.length - 1) {
					showEditDialog(EDIT_SUBJECT, "填写其他科目", classInfo.getTags(),
							10);
				} else {
					updateSetting(type, items[which]);
				}
			} else if (type == EDIT_ROLE) {
				updateSetting(type, items[which]);
			}
		}

	}

	/**
	 * Every setting change goes through this one path, whatever its type.
	 */
	public void updateSetting(int type, String value) {
		new ClassInfoUpdateTask(this, type, value).start();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

}
