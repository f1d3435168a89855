/*
 * Feedback screen: the right title-bar button checks the typed text, then runs SubmitFeedbackTask.
 * The task posts the text with device and network details in the background and handles the JSON
 * reply on the UI thread. A blocking progress dialog is kept in loadingDialog from the click until
 * each path of validation or onResult dismisses it. Success closes the screen with a slide-right
 * animation; failures leave it open with a toast.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Progress dialog shared by onClick and SubmitFeedbackTask.onResult; each of their exit paths
     * dismisses it.
     */
    private Dialog loadingDialog;
    private EditText contentEditText;
    private TextView titleView;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        initViews();
    }

    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        submitButton = (Button) findViewById(R.id.btn_right);
        submitButton.setText(R.string.submit);
        submitButton.setVisibility(View.VISIBLE);
        contentEditText = (EditText) findViewById(R.id.content_editText);
        titleView.setText(getResources().getString(R.string.feedback_name));
        submitButton.setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        TextView subtitleView = (TextView) findViewById(R.id.subtitle);
        subtitleView.setText(R.string.my);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                NetworkUtil.hideKeyboard(this);
                onBackPressed();
                break;
            case R.id.btn_right:
                // Closes a dialog left from an earlier tap before the field is reassigned, so the
                // old one is not lost while still showing.
                dismissDialog(loadingDialog);
                loadingDialog = showProgressDialog(null, null);
                // Not cancelable, so the user cannot close it with back while the request is
                // pending.
                loadingDialog.setCancelable(false);
                String content = contentEditText.getText().toString();
                // Length counts UTF-16 chars and is not trimmed: empty text shows the hint, 501
                // chars shows the length warning, and 1 to 500 chars (even only spaces) goes on to
                // submit.
                if (content.length() <= 0) {
                    ActivityNavigator.showToast(getResources().getString(R.string.feedback_content_hint));
                    dismissDialog(loadingDialog);
                    return;
                } else if (content.length() > 500) {
                    ActivityNavigator.showToast(getResources().getString(R.string.feedback_content_lengthWarn));
                    dismissDialog(loadingDialog);
                    return;
                }
                // 发送请求
                NetworkUtil.hideKeyboard(this);
                (new SubmitFeedbackTask(content)).execute(0);
                break;
        }
    }

    /**
     * Finishes explicitly and slides the page out to the right, instead of the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    /**
     * 提交反馈意见Task
     */
    class SubmitFeedbackTask extends AsyncTask<Integer, Object, String> {
        private String content;

        public SubmitFeedbackTask(String content) {
            this.content = content;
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
         * Runs on the worker thread; returns null when NetworkUtil reports no network or when
         * postRequest throws, and onResult treats both cases as offline.
         */
        protected String doRequest(Integer... params) {
            String path = "https://api.messenger.example/api/1.0/feedback/post";
            String response = null;
            if (!NetworkUtil.isNetworkAvailable()) {
                return response;
            }
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("content", content);
            // Example: manufacturer M and model X1 give device_model "M-X1"; sys_version is the
            // API level number as text.
            paramsMap.put("device_model", Build.MANUFACTURER + "-" + Build.MODEL);
            paramsMap.put("sys_version", String.valueOf(Build.VERSION.SDK_INT));
            String networkType = "0";
            // Wi-Fi is checked first, so network_type is "2" if both checks pass, "1" for mobile
            // only, and "0" when neither reports a connection.
            if (NetworkUtil.isWifiConnected()) {
                networkType = "2";
            } else if (NetworkUtil.isMobileConnected()) {
                networkType = "1";
            }
            paramsMap.put("network_type", networkType);
            try {
                response = HttpRequestHelper.postRequest(path, paramsMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        /**
         * Runs on the UI thread. Only ApiErrorCode.SUCCESS finishes the activity; any other code
         * shows its message, and unparsable JSON shows a retry toast.
         */
        protected void onResult(String jsonString) {
            if (jsonString == null) {
                ActivityNavigator.showToast("暂无网络，请检查网络");
                dismissDialog(loadingDialog);
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonString);
                ApiErrorCode apiErrorCode = ApiErrorCode.fromResponse(json);
                if (apiErrorCode != ApiErrorCode.SUCCESS) {
                    ActivityNavigator.showToast(apiErrorCode.getMessage());
                    dismissDialog(loadingDialog);
                    return;
                }
                dismissDialog(loadingDialog);
                ActivityNavigator.showToast("反馈成功！");
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                FeedbackActivity.this.finish();
            } catch (JSONException e) {
                e.printStackTrace();
                dismissDialog(loadingDialog);
                ActivityNavigator.showToast("操作失败，请重试！");
            }
        }
    }
}
