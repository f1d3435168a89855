/*
 * Registration code screen: on opening it reads the saved phone, requests a register SMS code and
 * starts RegisterActiveCodeCountdownThread. GetCodeTask posts the request off the UI thread.
 * CountdownHandler shows the remaining seconds on each tick and brings the get-code button back
 * when done, and an SMS receiver fills the code field. Submitting runs VerifyTask with the saved
 * nickname, phone and code, reporting to RegisterResultCallback; back returns to the registration
 * form.
 */
package com.sytalor.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.VerifyTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.TextHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取注册短信倒计时页面
 */
public class GetRegisterActiveCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Phone from UserPrefs after TextHelper.normalizePhone; shown in the tip and sent with both
     * the code request and verification.
     */
    String phone;

    Button getCodeButton;
    EditText codeEdit;
    TextView countdownView;
    Button loginButton;

    /**
     * Set false by getCode; set true again by a failed code request or by the countdown finishing.
     */
    boolean canGetCode;

    private SmsReceiver smsReceiver;

    SafeHandler<GetRegisterActiveCodeActivity> handler = new CountdownHandler(this);

    /**
     * Tick and done codes handled by CountdownHandler; whatever posts countdown messages must use
     * these same values.
     */
    private static final int MSG_COUNTDOWN_TICK = 1;
    private static final int MSG_COUNTDOWN_DONE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_vcode);
        initViews();
        IntentFilter filter = new IntentFilter();
        // Registered at runtime at priority 1000 for SMS_RECEIVED, so it only hears messages while
        // this activity is between onCreate and onDestroy.
        filter.setPriority(1000);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new SmsReceiver();
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate; without this the destroyed activity would
        // leak the receiver.
        unregisterReceiver(smsReceiver);
    }


    public void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.input_rand_pwd);

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.register_error).setOnClickListener(this);
        phone = TextHelper.normalizePhone(UserPrefs.getUserPhone());
        ((TextView) findViewById(R.id.tip)).setText(getString(R.string.input_vcode_tip, phone));
        getCodeButton = (Button) findViewById(R.id.getVcode);
        codeEdit = (EditText) findViewById(R.id.vcode);
        countdownView = (TextView) findViewById(R.id.vcode_info);
        loginButton = (Button) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        canGetCode = true;
        codeEdit.addTextChangedListener(new RegisterActiveCodeTextWatcher(this));
        // Requests the first code as soon as the screen is built; it must run after the button and
        // label fields are assigned.
        getCode();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.login:
                submitCode();
                break;
            case R.id.getVcode:
                getCode();
                break;
            case R.id.register_error:// 联系客服
                ActivityNavigator.dialPhone(this, "400 000 0000");
                break;
        }
    }

    private void submitCode() {
        String code = codeEdit.getText().toString();
        if (code.length() <= 0) {
            ActivityNavigator.showToast("请输入验证码！");
            return;
        }
        // 输入验证码界面提交
        VerifyTask verifyTask = new VerifyTask(this, UserPrefs.getNickName(), phone, code);
        verifyTask.setCallback(new RegisterResultCallback(this));
        TaskExecutor.execute(verifyTask, new String[0]);
    }


    private void getCode() {
        // Disables and hides the button first, so only one request and countdown can start until
        // MSG_COUNTDOWN_DONE shows it again.
        getCodeButton.setEnabled(false);
        getCodeButton.setVisibility(View.GONE);
        countdownView.setVisibility(View.VISIBLE);

        canGetCode = false;
        TaskExecutor.execute(new GetCodeTask(phone), new Integer[0]);
        // 开始倒计时
        startCountdown();
    }


    private void startCountdown() {
        new RegisterActiveCodeCountdownThread(this).start();
    }

    @Override
    public void onBackPressed() {
        // Goes back to the registration form through ActivityNavigator and finishes, instead of
        // relying on the back stack.
        ActivityNavigator.openRegister(this);
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fills the code field from the SMS extras via TextHelper.extractSmsCode, replacing
            // any typed text; submitting still needs the login button.
            codeEdit.setText(TextHelper.extractSmsCode(intent.getExtras()));
        }
    }

    class GetCodeTask extends AsyncTask<Integer, Object, String> {
        private String phone;

        public GetCodeTask(String phone) {
            this.phone = phone;
        }

        @Override
        protected String doInBackground(Integer... params) {
            return doRequest(params);
        }

        @Override
        protected void onPostExecute(String jsonString) {
            onResult(jsonString);
        }

        /**
         * Background POST with code_type "register"; a null result means no network or an
         * exception from postRequest, which onResult reports as offline.
         */
        protected String doRequest(Integer... params) {
            String url = "https://api.messenger.example/api/1.0/passport/get_reg_code";
            String response = null;
            if (!NetworkUtil.isNetworkAvailable()) {
                return response;
            }

            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("phone", phone);
            paramsMap.put("code_type", "register");

            try {
                response = HttpRequestHelper.postRequest(url, paramsMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * On the UI thread: success leaves the countdown running; a null reply, a non-success
         * ApiErrorCode or bad JSON shows a toast and sets canGetCode true, while the button stays
         * hidden until the countdown ends.
         */
        protected void onResult(String jsonString) {
            if (jsonString == null) {
                ActivityNavigator.showToast("暂无网络，请检查网络");
                canGetCode = true;
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);
                ApiErrorCode apiErrorCode = ApiErrorCode.fromResponse(json);
                if (apiErrorCode != ApiErrorCode.SUCCESS) {
                    apiErrorCode.showToast();
                    canGetCode = true;
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ActivityNavigator.showToast("操作失败，请重试！");
                canGetCode = true;
            }
        }
    }

    static class CountdownHandler extends SafeHandler<GetRegisterActiveCodeActivity> {

        public CountdownHandler(GetRegisterActiveCodeActivity reference) {
            super(reference);
        }

        @Override
        public void onMessage(GetRegisterActiveCodeActivity target, Message msg) {
            switch (msg.what) {
                case MSG_COUNTDOWN_TICK:
                    // arg1 is the remaining seconds; 30 gives "30秒后可重新获取".
                    target.countdownView.setText(msg.arg1 + "秒后可重新获取");
                    break;
                case MSG_COUNTDOWN_DONE:
                    // Restores the state getCode changed: the flag, the label text, and the
                    // button's enabled state and visibility.
                    target.canGetCode = true;
                    target.countdownView.setText("");
                    target.getCodeButton.setEnabled(true);
                    target.getCodeButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
