/*
 * Form for applying to join a class: the user picks a role type, then a relation or subject (or
 * types another value), enters a name and submits. The class name and id come from an InvitedMsg
 * when the screen is opened from the invited list, and from plain intent extras otherwise.
 * Free-text entries open an input screen through ActivityNavigator. They come back in
 * onActivityResult, which forwards the text to ApplyJoinHandler keyed by request code. submitJoin
 * checks the fields, then JoinClassTask posts them in the background and shows the outcome in a
 * dialog or toast.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.InvitedMsg;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassCreateApplyJoinActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Request codes for the input screen; each returns as requestCode in onActivityResult and then
	 * as msg.what in ApplyJoinHandler.
	 */
	private static final int REQUEST_ROLE_SUB_OTHER = 21;
	private static final int REQUEST_USERNAME = 22;
	/**
	 * Character limit passed as the words argument of every input request.
	 */
	private static final int REQUEST_MAX_LENGTH = 10;
	
	TextView roleTypeText;
	TextView roleSubNameText;
	TextView roleSubOtherText;
	TextView roleSubText;
	TextView usernameTitleText;
	private TextView usernameText;
	
	View roleSubOtherLayout;
	
	private String className;
	String roleSubName = "";
	String roleSubOther = "";
	String userName = "";
	private String classId; 
	/**
	 * -1 means no role is chosen yet. Otherwise it holds a value from roleTypeIds, where 0 selects
	 * the parent-relation list and any other value selects the subject list.
	 */
	int roleType = -1;
	private String[] parentRoles;
	private String[] lessons;
	String[] roleTypes;
	int[] roleTypeIds;
	String contactPhone;
	boolean fromInvitedList;
	private InvitedMsg invitedMsg;
	private String mixKey;
	private Dialog progressDialog;
	private HashMap<String, String> params;
	private SafeHandler handler = new ApplyJoinHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_create_applyjoin);
		fromInvitedList = getIntent().getBooleanExtra("isFromInvitedList", false);
		// In the invited-list mode mixKey is never read, so joins from that mode send no mixkey.
		if (fromInvitedList) {
			invitedMsg = (InvitedMsg) getIntent().getSerializableExtra("InvitedMsg");
			className = invitedMsg.schoolName + " " + invitedMsg.className;
			classId = invitedMsg.classId;
		}else{
			className = getIntent().getStringExtra("className");
			classId = getIntent().getStringExtra("classId");
			mixKey = getIntent().getStringExtra("mixkey");
			params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
		}
		// Without this, a missing extra would make the title end in "null".
		if(className == null) {
    		className = "";
    	}
		
		initViews();
		parentRoles = getResources().getStringArray(R.array.parent_roles);
		lessons = getResources().getStringArray(R.array.lessons);
		roleTypes = getResources().getStringArray(R.array.role_types);
		roleTypeIds = getResources().getIntArray(R.array.role_type_ids);
		contactPhone = com.umeng.analytics.MobclickAgent.getConfigParams(this, "contact_phone");
	}

	
	private void initViews(){
		TextView titleTextView = (TextView) findViewById(R.id.title);
		View backLayout= findViewById(R.id.back_layout);
		View roleTypeLayout = findViewById(R.id.roleType_layout);
		roleTypeText = (TextView)findViewById(R.id.roleType_textView);
		View roleSubNameLayout = findViewById(R.id.role_sub_layout);
		roleSubNameText = (TextView)findViewById(R.id.role_sub_name_textView);
		roleSubText = (TextView)findViewById(R.id.role_sub_textView);
		roleSubOtherLayout = findViewById(R.id.role_sub_other_layout);
		roleSubOtherText = (TextView)findViewById(R.id.role_sub_other_textView);
		View usernameLayout = findViewById(R.id.username_layout);
		usernameText = (TextView)findViewById(R.id.username_textView);
		usernameTitleText = (TextView)findViewById(R.id.username_title_textView);
		View phoneLayout = findViewById(R.id.phone_layout);
		View finishView = findViewById(R.id.finish);
		TextView nextTextView = (TextView) findViewById(R.id.next_textView);
		
		
		backLayout.setOnClickListener(this);
		roleTypeLayout.setOnClickListener(this);
		roleSubNameLayout.setOnClickListener(this);
		roleSubOtherLayout.setOnClickListener(this);
		usernameLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		finishView.setOnClickListener(this);
		
		String title = "申请加入"+className;
		nextTextView.setText(getString(R.string.class_create_next_join));
		titleTextView.setText(title);

	}

	@Override
	public void onClick(View view) {
		int which = -1;
		switch(view.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.roleType_layout:
			// Finds the list position of the stored role id so the dialog pre-checks it. which
			// stays -1 when nothing matches, as with the initial roleType of -1.
			for(int i = 0; i < roleTypeIds.length ; i++){
				if(roleTypeIds[i] == roleType){
					which = i;
					break;
				}	
			}
			
			String prompt = getResources().getString(R.string.class_create_promty_role);
			DialogHelper.showSingleChoiceDialog(this, prompt, roleTypes, which, new RoleChoiceClickListener(this));
			break;
		case R.id.role_sub_layout:
			// Ignored until a role type is chosen, because the sub-role list depends on it.
			if(roleType >= 0){
				String[] roles;
				String rolePrompt;
				if(roleType == 0){
					rolePrompt = getResources().getString(R.string.class_create_promty_parentrole);
					roles =parentRoles;
				}else{
					rolePrompt = getResources().getString(R.string.class_create_promty_lesson);
					roles= lessons;
				}
				int subRoleIndex = -1;
				// Pre-checks the current sub-role by exact text match; a value typed through the
				// "other" input matches no entry, so nothing is checked.
				for(int i = 0 ; i < roles.length ; i++){
					if(roles[i].equals(roleSubName)){
						subRoleIndex = i;
						break;
					}
				}
				DialogHelper.showSingleChoiceDialog(this, rolePrompt, roles, subRoleIndex, new ClassTypeChoiceListener(this,roles));
			}
			break;
		case R.id.role_sub_other_layout:
			showInputDialog(REQUEST_ROLE_SUB_OTHER, getResources().getString(R.string.class_create_other), roleSubOther, REQUEST_MAX_LENGTH);
			break;
		case R.id.username_layout:
			// The name can be entered only after both role and sub-role are set. The prompt asks
			// for the student's name when roleType is 0 and the teacher's name otherwise.
			if(roleType >= 0 && !TextUtils.isEmpty(roleSubName)){
				if(roleType == 0){
					showInputDialog(REQUEST_USERNAME, getResources().getString(R.string.name_student), userName, REQUEST_MAX_LENGTH);
				}else{
					showInputDialog(REQUEST_USERNAME, getResources().getString(R.string.name_teacher), userName, REQUEST_MAX_LENGTH);
				}
			}
			break;
		case R.id.finish:
			submitJoin();
			break;
		}
	}
	
	private void submitJoin(){
		// Checks run in the order role, sub-role, name, and the first failure shows a toast and
		// stops. The sub-role message asks for a relation when roleType is 0 and a subject
		// otherwise.
		if(roleType == -1){
			ActivityNavigator.showToast("请选择角色！");
			return;
		}
		if(TextUtils.isEmpty(roleSubName)){
			if(roleType == 0){
				ActivityNavigator.showToast("请选择关系！");
				return;
			}else{
				ActivityNavigator.showToast("请选择科目！");
				return;
			}
		}
		if(TextUtils.isEmpty(userName)){
			ActivityNavigator.showToast("请填写名字！");
			return;
		}
		
		// Any earlier progress dialog is closed before a new one is shown, so repeated taps do not
		// stack them.
		dismissDialog(progressDialog);
		progressDialog = showProgressDialog("", null);
		new JoinClassTask().execute();
	}
	
	public void showInputDialog(int requestCode, String title, String content,int words){
		ActivityNavigator.openClassCreateInputInfo(this, requestCode, title, content,words);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(
				R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Cancelled input is ignored. On OK, the text goes to the handler with the request code as
		// what.
		if(resultCode == Activity.RESULT_OK){ 
			String resultStr = data.getStringExtra("value"); 
			Message msg = new Message();
			msg.what = requestCode;
			msg.obj = resultStr;
			handler.sendMessage(msg);
		} 
	} 
	
	/**
	 * The outcome travels in the result and message fields rather than the return value, which is
	 * always null. The field is read as JoinClassTask.this.result because onPostExecute's
	 * parameter of the same name hides it.
	 */
	class JoinClassTask extends AsyncTask<Integer, Integer, String>{
		
		ApiErrorCode result = null;
		String message = null;
		final ClassCreateApplyJoinActivity activity = ClassCreateApplyJoinActivity.this;

		@Override
		protected String doInBackground(Integer... params) {
			if(!NetworkUtil.isNetworkAvailable()) {
				result = ApiErrorCode.NETWORK_ERROR;
			}else {
				HashMap<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("class_id", classId);
				requestParams.put("role_type", String.valueOf(roleType));
				requestParams.put("role_sub_name", roleSubName);
				requestParams.put("user_name", userName);
				if (!TextUtils.isEmpty(mixKey)) {
					requestParams.put("mixkey",mixKey);
				}
				
				try {
					String url = "https://203.0.113.10/api/v1/class/join";
					String response = HttpRequestHelper.postRequest(url, requestParams);
					JSONObject json = new JSONObject(response);
					result = ApiErrorCode.fromResponse(json);
					// The server's msg text is read only on success and defaults to an empty
					// string.
					if(result == ApiErrorCode.SUCCESS) {
						JSONObject data = json.getJSONObject("data");
						message = data.optString("msg", "");
					}
				}catch(SdkException ex) {
					result = ApiErrorCode.NETWORK_ERROR;
				}catch(JSONException ex) {
					result = ApiErrorCode.PARSE_JSON_ERROR;
				}
			}
			return null;
		}
		
		@Override 
		protected void onPostExecute(String result) { 
			showResult(result);
		}
		
		
		protected void showResult(String result) {

			dismissDialog(progressDialog);
			// Three outcomes: success shows a one-button dialog with the server message.
			// CAN_NOT_CREATE_NEED_VERIFY shows a three-button dialog with that code's own message.
			// Any other code shows its toast.
			if(JoinClassTask.this.result == ApiErrorCode.SUCCESS) {
				DialogHelper.showCreateClassDialog(ClassCreateApplyJoinActivity.this, "申请成功", message, "确定",
						new ClassApplyFinishListener(this), null, null , null, null);
			}else if(JoinClassTask.this.result == ApiErrorCode.CAN_NOT_CREATE_NEED_VERIFY){
				DialogHelper.showCreateClassDialog(ClassCreateApplyJoinActivity.this, "无法创建", JoinClassTask.this.result.getMessage(), "联系云雀", 
						new ClassApplyJoinListener(this), "申请认证", new ClassApplyExitListener(this), "取消" , new ClassApplyDismissListener(this));
			}else{
				JoinClassTask.this.result.showToast();
			}
		}
		
	}
	
	
	
	static class ApplyJoinHandler extends SafeHandler<ClassCreateApplyJoinActivity>{

		public ApplyJoinHandler(ClassCreateApplyJoinActivity host) {
			super(host);
		}

		@Override
		public void onMessage(ClassCreateApplyJoinActivity host, Message msg) {
			final String result = (String) msg.obj; 
			switch (msg.what) {
			case  REQUEST_ROLE_SUB_OTHER :
				// A typed "other" value also becomes roleSubName, replacing any choice from the
				// list, so it is the value that submitJoin checks and sends.
				host.roleSubOther = result;
				host.roleSubName = host.roleSubOther;
				host.roleSubOtherText.setText(result);
				break;
			case REQUEST_USERNAME:
				host.userName = result;
				host.usernameText.setText(result);
				break;
		}
	}
	
	
}
	
}
