/*
 * Sets a new login password, either as a voluntary change (from_type 3) or as a required step in
 * which the user cannot go back. The button is enabled only while both fields are non-empty. On
 * tap, the input is checked in order: minimum length, non-empty repeat, match, then network. A
 * background task then posts the encrypted password. Outside from_type 3, the task also syncs and
 * loads the class list, and on success that list decides whether the main screen opens at a tab or
 * the register-finish wizard opens instead.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdPersonalInfoActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * -1 means the extra is missing. 3 is the change-password flow; on success, 2 opens the third
     * main tab and any other value opens the first.
     */
    int fromType;//3是修改密码
    EditText newPwdEditText;
    private Dialog progressDialog;
    private EditText repeatPwdEditText;
    private Button finishButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromType = getIntent().getIntExtra("from_type", -1);
        // Closes without inflating a layout, so initViews and the click handlers never run.
        if (fromType == -1)
            finish();
        else {
            setContentView(R.layout.personal_info_updatepwd_supply);
            initViews();
        }
    }

    public void initViews() {
        TextView titleText = (TextView) findViewById(R.id.title);
        //完成按钮
        finishButton = (Button) findViewById(R.id.finish);
        //修改密码时为保存，其余为完成
        if (fromType == 3) {
            finishButton.setText(R.string.save);//保存新密码
        } else {
            finishButton.setText(R.string.finish);
        }
        //输入新密码
        newPwdEditText = (EditText) findViewById(R.id.newpwd_editText);
        //密码确认框
        repeatPwdEditText = (EditText) findViewById(R.id.newpwd2_editText);
        titleText.setText(getResources().getString(R.string.upd_pwd_title));
        // Each field gets its own watcher instance, but every instance checks both fields, so the
        // button state always reflects the pair.
        newPwdEditText
                .addTextChangedListener(new PasswordTextWatcher(newPwdEditText));
        repeatPwdEditText
                .addTextChangedListener(new PasswordTextWatcher(repeatPwdEditText));
        finishButton.setOnClickListener(this);
        View backLayout = findViewById(R.id.back_layout);
        if (backLayout != null) {
            backLayout.setOnClickListener(this);
            // Outside from_type 3 the back control is hidden; together with onBackPressed, this
            // keeps the user here until a password is saved.
            if (fromType != 3) {
                backLayout.setVisibility(View.GONE);
            }
        }
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        if (subtitle != null)
            subtitle.setText(R.string.personal_info);
        //显示键盘
        newPwdEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) newPwdEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Same delayed keyboard request as the name screen: a 100 ms post after focus, handled by
        // ShowKeyboardTask.
        newPwdEditText.postDelayed(new ShowKeyboardTask(this, imm), 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                //点击返回
                onBackPressed();
                break;
            case R.id.finish:
                //点击提交密码
                dismissDialog(progressDialog);
                String password = newPwdEditText.getText().toString();
                String rePassword = repeatPwdEditText.getText().toString();

                // The checks run in order and the first failure wins. For example, "abc" gets the
                // length warning even if the repeat matches; "abcdef" with an empty repeat gets
                // the repeat warning; "abcdef"/"abcdeg" gets the mismatch warning.
                if (password.length() < 6) {
                    ActivityNavigator.showToast(getResources().getString(
                            R.string.upd_pwd_lengthwarn));
                } else if (rePassword.length() == 0) {
                    ActivityNavigator.showToast(getResources().getString(
                            R.string.upd_pwd_repeatwarn));
                } else if (!password.equals(rePassword)) {
                    ActivityNavigator.showToast(getResources().getString(
                            R.string.upd_pwd_nomatchwarn));
                } else if (NetworkUtil.isNetworkAvailable() == false) {
                    ActivityNavigator.showToast("暂无网络，请连接网络重试");
                } else {
                    progressDialog = showProgressDialog(null, null);
                    progressDialog.setCancelable(false);
                    PasswordUpdateTask task = new PasswordUpdateTask(password);
                    // The params array is empty, and requestUpdate does not use it.
                    TaskExecutor.execute(task, new Integer[0]);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only the change-password screen (3) shows back_layout; after register or SMS login the
        // password must be set first.
        if (fromType == 3) {
            finish();
        } else {
            // Leaves the activity open and only shows a reminder to set the login password.
            ActivityNavigator.showToast("请填写登录密码，谢谢");
        }

    }

    class PasswordTextWatcher implements TextWatcher {
        private EditText inputField;

        public PasswordTextWatcher(EditText editText) {
            this.inputField = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Reads both fields, not only the one whose text changed.
            String password = newPwdEditText.getText().toString();
            String rePassword = repeatPwdEditText.getText().toString();
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(rePassword)) {
                finishButton.setEnabled(false);
            } else {
                finishButton.setEnabled(true);
            }
        }
    }

    class PasswordUpdateTask extends AsyncTask<Integer, Integer, String> {

        private String newPassword;
        /**
         * Set on the background thread only for from_type other than 3, and read in handleResult.
         * AsyncTask makes doInBackground's writes visible to onPostExecute.
         */
        ArrayList<IMClass> classList;

        public PasswordUpdateTask(String newPassword) {
            super();
            this.newPassword = newPassword;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return requestUpdate(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * The password is encrypted by TextHelper before it is sent. The class sync runs after the
         * post returns but before the reply is parsed. If the post or the sync throws, result
         * stays null and the no-network toast is shown.
         */
        protected String requestUpdate(Integer... params) {
            String result = null;
            if (NetworkUtil.isNetworkAvailable()) {
                String url = "https://203.0.113.10/account/v1/user/update_password.json";
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("password", TextHelper.encryptPassword(newPassword));
                try {
                    String response = HttpRequestHelper.postRequest(url, map);
                    if (fromType != 3) {
                        if (ClassApi.syncClassList())
                            classList = ImDao.getAllClasses();
                    }
                    result = response;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        protected void handleResult(String result) {
            // Dismissed first, so every branch below leaves no dialog showing.
            dismissDialog(progressDialog);
            if (result == null) {
                ActivityNavigator.showToast("暂无网络，请检查网络");
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    ApiErrorCode code = ApiErrorCode.fromResponse(json);
                    if (code != ApiErrorCode.SUCCESS) {
                        code.showToast();
                    } else {
                        if (fromType == 3) {
                            ActivityNavigator.showToast("修改成功！");
                            overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                            finish();
                        } else {
                            // A null or empty class list, for example after a failed sync, sends
                            // the user to the register-finish wizard instead of the main screen.
                            if (classList != null && classList.size() != 0) {
                                int index = MainActivity.TAB_FIRST;
                                // For example, from_type 2 opens TAB_THIRD and from_type 1 opens
                                // TAB_FIRST.
                                if (fromType == 2) {
                                    index = MainActivity.TAB_THIRD;
                                } else {
                                    index = MainActivity.TAB_FIRST;
                                }
                                ActivityNavigator.openMainAtPosition(
                                        UpdatePwdPersonalInfoActivity.this, index);
                            } else {
                                ActivityNavigator.openRegisterFinishWizard(UpdatePwdPersonalInfoActivity.this);
                                finish();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ActivityNavigator.showToast("操作失败，请重试！");
                }
            }
        }
    }

}
