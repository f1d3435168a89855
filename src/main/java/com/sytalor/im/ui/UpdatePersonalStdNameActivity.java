/*
 * Lets the user edit one name field. It takes the old name, user id, screen title, role id and an
 * optional character limit from the launching Intent. On save, an AsyncTask posts the new name to
 * one of two endpoints, chosen by role id. On success the new name goes back to the caller as a
 * RESULT_OK result and the screen closes; on failure a toast appears and the screen stays open.
 * The progress dialog field is shared by the click handler and the task's result handler, which
 * dismisses it on every path.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePersonalStdNameActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Used only as the edit box hint, not as pre-filled text.
     */
    private String oldName;
    /**
     * Both default to 0 when the extra is absent; roleId decides which endpoint and parameter name
     * userId is sent under.
     */
    private int userId, roleId;
    private TextWatcher textWatcher = new NameTextWatcher(this);
    private Dialog progressDialog;
    private TextView titleView;
    private String title;
    EditText contentEditText;
    Button saveButton;
    TextView wordsLeftView;
    /**
     * Zero or less means no limit and no counter; the default when the "words" extra is missing is
     * 0.
     */
    int maxWords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_info_update);
        oldName = getIntent().getStringExtra("oldName");
        userId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        roleId = getIntent().getIntExtra("roleId", 0);
        maxWords = getIntent().getIntExtra("words", 0);
        // Runs after all extras are read, because initViews uses title, oldName and maxWords.
        initViews();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        saveButton = (Button) findViewById(R.id.btn_right);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        contentEditText = (EditText) findViewById(R.id.content_editText);
        titleView.setText(title);
        contentEditText.setHint(oldName);
        contentEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        contentEditText.addTextChangedListener(textWatcher);
        saveButton.setOnClickListener(this);
        wordsLeftView = (TextView) findViewById(R.id.leave_textView);
        // For example, words=20 shows the initial count 20 and installs LengthFilter(20), so typed
        // or pasted text is cut at 20 characters.
        if (maxWords <= 0) {
            wordsLeftView.setVisibility(View.GONE);
        } else {
            wordsLeftView.setText("还可以输入" + maxWords + "个字");
            InputFilter[] filters = {new InputFilter.LengthFilter(maxWords)};
            contentEditText.setFilters(filters);
            wordsLeftView.setVisibility(View.VISIBLE);
        }
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        // The subtitle view may be absent from the layout, so it is null-checked.
        if (subtitle != null)
            subtitle.setText(R.string.personal_info);
        contentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) contentEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard request is posted 100 ms after focus is requested, using the
        // InputMethodManager handed to ShowSoftInputStdNameTimerTask.
        contentEditText.postDelayed(new ShowSoftInputStdNameTimerTask(this, imm), 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            //点击保存按钮
            case R.id.btn_right:
                // Dismisses any dialog left from an earlier tap before creating a new one;
                // setCancelable(false) keeps it up until handleResult dismisses it.
                dismissDialog(progressDialog);
                progressDialog = showProgressDialog(null, null);
                progressDialog.setCancelable(false);
                // The text is read on the UI thread, and the task keeps this snapshot.
                String newName = contentEditText.getText().toString();
                new NameUpdateTask(newName).execute(0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * doInBackground runs requestUpdate off the UI thread; onPostExecute runs handleResult on it.
     * As an inner class it reads the activity's roleId, userId and progressDialog.
     */
    class NameUpdateTask extends AsyncTask<Integer, Integer, String> {
        private String newName;

        public NameUpdateTask(String newName) {
            this.newName = newName;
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
         * Returns null when there is no network or when the post throws; both cases lead to the
         * same no-network toast.
         */
        protected String requestUpdate(Integer... params) {
            String result = null;
            if (NetworkUtil.isNetworkAvailable()) {
                HashMap<String, String> map = new HashMap<String, String>();
                String url;
                // Role 0 selects the student endpoint with stu_id; any other role selects the
                // teacher endpoint.
                if (roleId == 0) {
                    url = "https://api.classroom.example/api/1.0/user/update_student_name";
                    map.put("stu_id", userId + "");
                    map.put("new_name", newName);
                } else {
                    url = "https://api.classroom.example/api/1.0/user/update_teacher_name";
                    map.put("class_id ", userId + "");
                    map.put("new_name", newName);
                }
                try {
                    result = HttpRequestHelper.postRequest(url, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        protected void handleResult(String result) {
            if (result == null) {
                ActivityNavigator.showToast("暂无网络，请检查网络");
                dismissDialog(progressDialog);
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    dismissDialog(progressDialog);
                    // Any code other than SUCCESS shows that code's own toast and leaves the
                    // screen open, so the user can edit and save again.
                    ApiErrorCode code = ApiErrorCode.fromResponse(json);
                    if (code != ApiErrorCode.SUCCESS) {
                        code.showToast();
                    } else {
                        Intent intent = new Intent();
                        // The caller reads the saved name from the "value" extra.
                        intent.putExtra("value", newName);
                        setResult(Activity.RESULT_OK, intent);
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog(progressDialog);
                    ActivityNavigator.showToast("操作失败，请重试！");
                }
            }
        }
    }
}
