/*
 * Phone-number and password login screen. The phone field is prefilled from the phone saved in
 * UserPrefs, and one shared text watcher is attached to both inputs. Pressing login checks the
 * network, normalizes the number and requires exactly 11 characters, then saves the phone and runs
 * PasswordLoginTask with the number and password, which reports back through LoginResultCallback.
 * The other link saves a phone of valid length, opens the forgotten-password screen and closes
 * this one.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.PasswordLoginTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.ActivityStackHelper;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.UserPrefs;

/**
 * 登录页
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    EditText usernameInput, passwordInput;
    Button loginButton;

    /**
     * Created once with the activity and attached to every login task started from this screen.
     */
    PasswordLoginTask.LoginCallback loginListener = new LoginResultCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        initViews();
        ActivityStackHelper.getInstance().addActivity(this);
    }

    public void initViews() {
        ((TextView) findViewById(R.id.title)).setText(R.string.login_title);
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.back);
        findViewById(R.id.back_layout).setVisibility(View.GONE);
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.pwd);
        loginButton = (Button) findViewById(R.id.login);

        String phone = UserPrefs.getUserPhone();
        usernameInput.setText(ImageSizeUtil.normalizePhone(phone));

        findViewById(R.id.activeLogin).setOnClickListener(this);
        loginButton.setOnClickListener(this);
        LoginTextWatcher textWatcher = new LoginTextWatcher(this);
        usernameInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            onBackPressed();
            break;
        case R.id.login: {
            if (!NetworkUtil.isNetworkAvailable()) {
                ActivityNavigator.showToast("暂无网络，请检查网络");
                return;
            }
            String username = usernameInput.getText().toString();
            String password = passwordInput.getText().toString();
            username = ImageSizeUtil.normalizePhone(username);
            // The length is checked after normalizing, so only input that normalizes to 11
            // characters passes; anything else shows a toast and stops.
            if (username.length() != 11) {
                ActivityNavigator.showToast("请输入正确的手机号！");
                return;
            }
                
            // An empty password does nothing at all: no toast, no saved phone and no task.
            if (!TextUtils.isEmpty(password)) {
                UserPrefs.saveUserPhone(username);
                PasswordLoginTask loginTask = new PasswordLoginTask(this);
                loginTask.setCallback(loginListener);
                TaskExecutor.execute(loginTask, new String[]{username, password});
            }
            break;
        }
        case R.id.activeLogin: {
            String phone = usernameInput.getText().toString().trim();
            phone = ImageSizeUtil.normalizePhone(phone);
            // The phone is saved only when it normalizes to 11 characters; otherwise the
            // previously saved phone is left unchanged.
            if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
                UserPrefs.saveUserPhone(phone);
            }
            ActivityNavigator.openForgetPwd(this);
            finish();
            break;
        }
        default:
            break;
        }
    }

    /**
     * Shows a one-button dialog whose message includes the saved phone; LoginFocusClickListener
     * handles the button press.
     */
    final void showLoginError() {
        DialogHelper.showCreateClassDialog(this,
                getString(R.string.login_error),
                getString(R.string.phone_no_register, UserPrefs.getUserPhone()),
                getString(R.string.i_know), new LoginFocusClickListener(this), null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
