/*
 * Edits one profile value chosen by the "updateContent" extra: nickname, phone or username, each
 * tied to its own preference key. The current value is read from UserPrefs and shown as the hint.
 * An optional "words" limit caps the length, and a timer task runs shortly after start. Saving
 * shows a blocking progress dialog and runs UpdateInfoTask, which posts the text off the main
 * thread. On a success code it stores the text under the same preference key, returns it to the
 * caller with RESULT_OK and closes the screen.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Context;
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
import com.sytalor.im.util.UserPrefs;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePersonalInfoActivity extends BaseActivity implements View.OnClickListener{

    private String updateKey;
    private TextView titleView;
    Button saveButton;
    EditText contentEditText;
    private Dialog progressDialog;
    private Timer timer;
    /**
     * Stays empty when updateKey matches none of the three keys, so the hint is empty too.
     */
    private String originalValue = "";

    TextView  leaveTextView;
    /**
     * Built with the other fields, before onCreate runs, and attached to the edit field in
     * initViews.
     */
    private TextWatcher textWatcher=new NameLengthTextWatcher(this);
    /**
     * Zero, the default when the "words" extra is missing, means no limit and no counter.
     */
    int maxWords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_info_update);
        updateKey = getIntent().getStringExtra("updateContent");
        maxWords = getIntent().getIntExtra("words", 0);
        initViews();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        saveButton = (Button)findViewById(R.id.btn_right);
        saveButton.setText(R.string.save);
        saveButton.setVisibility(View.VISIBLE);
        contentEditText = (EditText)findViewById(R.id.content_editText);

        String title = "";
        if("nickname".equals(updateKey)) {
            title=getResources().getString(R.string.upd_nickname_title);
            originalValue = UserPrefs.getStringPref("nick_name");
        }
        else if("phone".equals(updateKey)) {
            title=getResources().getString(R.string.upd_phone_title);
            originalValue = UserPrefs.getStringPref("user_phone");
        }
        else if("username".equals(updateKey)) {
            title=getResources().getString(R.string.upd_user_name);
            originalValue = UserPrefs.getStringPref("user_name");
        }
        titleView.setText(title);

        // The old value appears only as a hint; the field itself starts empty.
        contentEditText.setHint(originalValue);
        contentEditText.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
        contentEditText.addTextChangedListener(textWatcher);
        saveButton.setOnClickListener(this);

        leaveTextView=(TextView) findViewById(R.id.leave_textView);
        // With words = 10 the counter shows 10 and the length filter stops input at 10 characters.
        // A value of 0 or less hides the counter and sets no filter.
        if(maxWords<=0){
            leaveTextView.setVisibility(View.GONE);
        }else {
            leaveTextView.setText("还可以输入"+maxWords+"个字");
            contentEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxWords)});
            leaveTextView.setVisibility(View.VISIBLE);
        }

        contentEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) contentEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // ShowSoftInputTimerTask runs once after 100 ms on the timer's own thread. onDestroy
        // cancels the timer, so the task is dropped if it is still pending.
        timer = new Timer();
        timer.schedule(new ShowSoftInputTimerTask(this,imm), 100);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.btn_right:
                // Closes any dialog left from an earlier save before opening a new one. The new
                // dialog cannot be cancelled, so the user waits for the result.
                dismissDialog(progressDialog);
                progressDialog = showProgressDialog(null, null);
                progressDialog.setCancelable(false);
                // The text is read here, on the main thread, and handed to the task, which never
                // reads the view itself.
                String newValue = contentEditText.getText().toString();
                new UpdateInfoTask(newValue).execute(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if(timer != null){
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * doInBackground runs off the main thread, so the request does not block the UI. onPostExecute
     * runs on the main thread, where the dialog, toasts and finish are handled. requestFailed is
     * written in the first and read in the second.
     */
    class UpdateInfoTask extends AsyncTask<Integer, Void, String> {
        private String newValue;
        private boolean requestFailed;
        public UpdateInfoTask(String newValue){
            this.newValue=newValue;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return requestUpdate(params);
        }

        @Override
        protected void onPostExecute(String response) {
            handleResult(response);
        }

        /**
         * Returns null both when no network is available and when the request throws. handleResult
         * shows the no-network toast only in the first case. An unknown key posts to an empty URL with no
         * parameters.
         */
        protected String requestUpdate(Integer... params) {
            String result=null;
            if(NetworkUtil.isNetworkAvailable()){
                // Each known key picks its own endpoint and parameter name. The phone number is
                // sent as new_phone and the username under username.
                String url="";
                HashMap<String, String> map = new HashMap<String, String>();
                if("nickname".equals(updateKey)) {
                    url= "https://api.messenger.example/api/1.0/user/update_nickname";
                    map.put("nickname",newValue);
                }
                else if("phone".equals(updateKey)) {
                    url= "https://api.messenger.example/api/1.0/user/update_phone";
                    map.put("new_phone",newValue);
                }else if("username".equals(updateKey)) {
                    url= "https://api.messenger.example/api/1.0/user/update_sign";
                    map.put("username",newValue);
                }
                try{
                    result = HttpRequestHelper.postRequest(url, map);
                }catch(Exception e){
                    e.printStackTrace();
                    requestFailed = true;
                }
            }
            return result;
        }

        protected void handleResult(String response) {
            if(response == null){
                ActivityNavigator.showToast(requestFailed ? "操作失败，请重试！" : "暂无网络，请检查网络");
                dismissDialog(progressDialog);
            }else{
                try {
                    // A response that is not valid JSON falls to the catch below, which closes the
                    // dialog and shows the retry toast.
                    JSONObject jsonObject= new JSONObject(response);
                    ApiErrorCode code= ApiErrorCode.fromResponse(jsonObject);
                    // Only SUCCESS saves. Any other code shows its own toast and keeps the screen
                    // open for another try.
                    if(code == ApiErrorCode.SUCCESS){
                        String prefKey="";
                        if("nickname".equals(updateKey)) {
                            prefKey="nick_name";
                        }
                        else if("phone".equals(updateKey)) {
                            prefKey="user_phone";
                        }
                        else if("username".equals(updateKey)) {
                            prefKey="user_name";
                        }
                        // Stored under the same key that initViews reads, so the next opening
                        // shows the new value as the hint. For the nickname key and input Tom,
                        // nick_name becomes Tom, and the result carries updateContent=nickname and
                        // value=Tom.
                        UserPrefs.putStringPref(prefKey, newValue);

                        dismissDialog(progressDialog);
                        ActivityNavigator.showToast("修改成功！");
                        Intent intent=new Intent();
                        intent.putExtra("updateContent", updateKey);
                        intent.putExtra("value", newValue);
                        // setResult comes before finish so the caller receives these extras.
                        setResult(RESULT_OK,intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        finish();
                    }else{
                        code.showToast();
                        dismissDialog(progressDialog);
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
