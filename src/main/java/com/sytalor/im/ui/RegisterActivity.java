/*
 * Runs the first registration step. The nickname and phone fields are filled from saved
 * preferences, and the next button starts enabled only when both are non-empty. On submit, the
 * input is checked and saved, a progress dialog blocks the screen, and a RegisterTask checks the
 * phone. The handler takes MSG_CHECK_PHONE messages carrying an ApiErrorCode. It then opens the
 * activation-code screen, shows the already-registered dialog, or shows the code's own toast.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	EditText phoneEdit;
	Button nextButton;
	EditText userNameEdit;

	/**
	 * Messages reach onMessage together with this activity as the target. MSG_CHECK_PHONE is the
	 * only handled type.
	 */
	SafeHandler handler = new RegisterHandler(this);

	static final int MSG_CHECK_PHONE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initViews();
	}

	public void initViews() {
		((TextView) this.findViewById(R.id.title)).setText(R.string.register);
		this.findViewById(R.id.back_layout).setOnClickListener(this);
		this.findViewById(R.id.register_error).setOnClickListener(this);
		((TextView) this.findViewById(R.id.subtitle)).setText(R.string.back);

		userNameEdit = (EditText) findViewById(R.id.user_name);
		userNameEdit.setText(UserPrefs.getNickName());

		phoneEdit = (EditText) findViewById(R.id.phone);
		phoneEdit.setText(ImageSizeUtil.normalizePhone(UserPrefs.getUserPhone()));

		nextButton = (Button) findViewById(R.id.next_step);
		// Gives the button its starting state from the prefilled values. Both fields must hold
		// text.
		if (!TextUtils.isEmpty(phoneEdit.getText()) && !TextUtils.isEmpty(userNameEdit.getText())) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
		nextButton.setOnClickListener(this);
		
		// One watcher instance is shared by both fields.
		RequiredFieldsTextWatcher watcher = new RequiredFieldsTextWatcher(this);
		userNameEdit.addTextChangedListener(watcher);
		phoneEdit.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout: {
				this.onBackPressed();
				break;
			}
			case R.id.register_error: {
				ActivityNavigator.dialPhone(this, "400 555 0100");
				break;
			}
			case R.id.next_step: {
				submitRegistration();
				break;
			}
			default: {
				break;
			}
		}
	}

	private void submitRegistration() {
		String userName = userNameEdit.getText().toString();
		// The nickname is checked before the phone. The first failure shows a toast and returns,
		// so nothing is saved.
		if (TextUtils.isEmpty(userName)) {
			ActivityNavigator.showToast("请您输入昵称");
			return;
		}

		String phone = ImageSizeUtil.normalizePhone(phoneEdit.getText().toString());
		// Only a normalized number of exactly 11 characters passes. A result of 10 or 12
		// characters shows the toast.
		if (phone.length() != 11) {
			ActivityNavigator.showToast("请输入正确的手机号！");
			return;
		}

		// Both values are stored before the check runs, so they stay saved even if the phone later
		// turns out to be registered.
		UserPrefs.saveNickName(userName);
		UserPrefs.saveUserPhone(phone);

		Dialog pd = this.showProgressDialog("校验手机中....", null);
		// The dialog cannot be dismissed by the user. It is handed to the task together with the
		// checked phone.
		pd.setCancelable(false);
		new RegisterTask(this, phone, pd).start();
	}

	@Override
	public void onBackPressed() {
		// Back never calls super, so it opens the ad screen with a slide-right transition instead
		// of the default finish.
		ActivityNavigator.openAd(this);
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void showPhoneRegisteredDialog() {
		// The login button uses the exit listener and the modify button uses the focus-account
		// listener. No third button is set.
		DialogHelper.showCreateClassDialog(this, getString(R.string.phone_has_registered),
				getString(R.string.phone_has_registered_desp), getString(R.string.login),
				new RegisterExitClickListener(this), getString(R.string.modify),
				new RegisterFocusAccountClickListener(this), null, null);
	}

	static class RegisterHandler extends SafeHandler<RegisterActivity> {

		public RegisterHandler(RegisterActivity target) {
			super(target);
		}

		@Override
		public void onMessage(RegisterActivity target, Message msg) {
			switch (msg.what) {
				case MSG_CHECK_PHONE: {
					// msg.obj carries the result of the phone registration check
					ApiErrorCode code = (ApiErrorCode) msg.obj;
					switch (code) {
						case HAS_NOT_REGISTER: {
							// A phone that has not been registered moves on to the activation-code
							// screen. Finishing here keeps back from returning to this form.
							ActivityNavigator.openRegisterActiveCode(target);
							target.finish();
							break;
						}
						case HAS_REGISTER: {
							target.showPhoneRegisteredDialog();
							break;
						}
						default: {
							// Any other result shows the toast that belongs to that code.
							code.showToast();
							break;
						}
					}
					break;
				}
			}
		}

	}

}
