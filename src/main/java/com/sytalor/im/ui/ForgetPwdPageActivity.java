/*
 * First step of password recovery: the user confirms an 11-digit phone number, which is stored in
 * UserPrefs and checked by ForgetPwdCheckTask. ForgetPwdHandler gets the result as an ApiErrorCode
 * in a MSG_CHECK_REGISTER message. It then opens the code-entry screen, offers a not-registered
 * dialog or shows the error. Back returns to the login screen.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.UserPrefs;

/**
 * 忘记密码页面，输入手机号页面
 */
public class ForgetPwdPageActivity extends BaseActivity implements View.OnClickListener {

    EditText phoneEdit;
    Button getCodeButton;

    /**
     * Dispatches MSG_CHECK_REGISTER messages to ForgetPwdHandler.onMessage with this activity as
     * target.
     */
    SafeHandler<ForgetPwdPageActivity> handler = new ForgetPwdHandler(this);
    static final int MSG_CHECK_REGISTER = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_phone);
        initViews();
    }

    public void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.activeLogin_title);

        findViewById(R.id.back_layout).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.phone);
        // Prefills the last saved phone in normalized form; the get-code button starts enabled
        // only if that text is non-empty.
        phoneEdit.setText(ImageSizeUtil.normalizePhone(UserPrefs.getUserPhone()));
        getCodeButton = (Button) findViewById(R.id.get_vcode);
        if (!TextUtils.isEmpty(phoneEdit.getText())) {
            getCodeButton.setEnabled(true);
        } else {
            getCodeButton.setEnabled(false);
        }
        getCodeButton.setOnClickListener(this);
        phoneEdit.addTextChangedListener(new ForgetPwdTextWatcher(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_layout:
                onBackPressed();
                break;
            case R.id.get_vcode:
                requestCode();
                break;
        }
    }

    private void requestCode() {
        // The normalized number must be exactly 11 chars; for example a 10-digit entry stops here
        // with a toast and no request.
        String phone = ImageSizeUtil.normalizePhone(phoneEdit.getText().toString());
        if (phone.length() != 11) {
            ActivityNavigator.showToast("请输入正确的手机号！");
            return;
        }
        // Saved before the check so the not-registered dialog and GetForgetActiveCodeActivity read
        // this number back from UserPrefs.
        UserPrefs.saveUserPhone(phone);
        new ForgetPwdCheckTask(this, phone).start();
    }

    private void showNotRegisteredDialog() {
        // Error dialog naming the stored phone, offering register and modify buttons bound to the
        // two listeners.
        DialogHelper.showCreateClassDialog(
                this,
                getString(R.string.login_error),
                getString(R.string.phone_no_register, UserPrefs.getUserPhone()),
                getString(R.string.register),
                new ForgetPwdExitListener(this),
                getString(R.string.modify),
                new ForgetPwdFocusListener(this),
                null, null);
    }


    @Override
    public void onBackPressed() {
        ActivityNavigator.openLogin(this);
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    static class ForgetPwdHandler extends SafeHandler<ForgetPwdPageActivity> {

        public ForgetPwdHandler(ForgetPwdPageActivity reference) {
            super(reference);
        }

        @Override
        public void onMessage(ForgetPwdPageActivity target, Message msg) {
            switch (msg.what) {
                case MSG_CHECK_REGISTER:
                    // The sender must put an ApiErrorCode in obj; a null value would throw when
                    // the switch reads it.
                    ApiErrorCode errorCode = (ApiErrorCode) msg.obj;
                    switch (errorCode) {
                        case HAS_NOT_REGISTER:
                            target.showNotRegisteredDialog();
                            break;
                        case HAS_REGISTER:
                            // Finishing keeps this phone step out of the back stack; the next
                            // screen's back handler reopens it through
                            // ActivityNavigator.openForgetPwd.
                            ActivityNavigator.openForgetActiveCode(target);
                            target.finish();
                            break;
                        default:
                            errorCode.showToast();
                            break;
                    }
                    break;
            }
        }
    }
}
