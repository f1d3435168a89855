/*
 * Keeps the privacy screen's switch image in step with the user_phone_show pref, which reads as
 * false when unset; the image is drawn only by refreshPhoneSwitch, on resume or on a handler
 * message.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.util.UserPrefs;

/**
 * Privacy screen with one phone-visibility switch. A tap starts PrivacyTogglePhoneTask and each resume
 * starts PrivacyResetTask. A MSG_REFRESH_PHONE message on the handler redraws the switch from
 * prefs.
 */
public class PersonalSettingPrivacyActivity extends BaseActivity implements
	View.OnClickListener {
	
	private ImageView showPhoneSwitch;
	/**
	 * PhoneSwitchHandler is given this activity as its owner and calls refreshPhoneSwitch on
	 * MSG_REFRESH_PHONE.
	 */
	SafeHandler handler = new PhoneSwitchHandler(this);
	private static final int MSG_REFRESH_PHONE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_privacy);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Draws from the current pref first, then starts PrivacyResetTask on each resume.
		refreshPhoneSwitch();
		new PrivacyResetTask(this).start();
	}

	/**
	 * Reads user_phone_show, false if absent, and picks the switch image from it.
	 */
	void refreshPhoneSwitch() {
		boolean showPhone = UserPrefs.getBooleanPref("user_phone_show", false);
		if (showPhone) {
			showPhoneSwitch.setImageResource(R.drawable.switch_off);
		} else {
			showPhoneSwitch.setImageResource(R.drawable.switch_on);
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.personal_setting_privacy);
		
		findViewById(R.id.back_layout).setOnClickListener(this);
		showPhoneSwitch = (ImageView) findViewById(R.id.showphone_switch);
		showPhoneSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.onBackPressed();
			break;
		case R.id.showphone_switch:
			// The tap does not redraw the image itself; the switch changes only when
			// refreshPhoneSwitch runs again.
			new PrivacyTogglePhoneTask(this).start();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	static class PhoneSwitchHandler extends SafeHandler<PersonalSettingPrivacyActivity> {
		public PhoneSwitchHandler(PersonalSettingPrivacyActivity owner) {
			super(owner);
		}

		@Override
		public void onMessage(PersonalSettingPrivacyActivity ref, Message msg) {
			// Any other message code is ignored.
			switch (msg.what) {
			case MSG_REFRESH_PHONE:
				ref.refreshPhoneSwitch();
				break;
			}
			
		}
		
	}
}
