/*
 * Shows the notification settings screen with seven on/off switches in two groups. Receive,
 * detail, sound and vibrate are local: a tap flips the field, redraws the image and writes the
 * UserPrefs key at once, and refreshSwitches reloads them from prefs on every resume. Mark, job
 * and remind live on the server: onCreate shows a progress dialog and starts NoticeSettingsTask,
 * whose reply sets jobOn, markOn and remindOn, caches all five server flags in prefs and redraws.
 * A tap on one of those three posts the inverted value through ToggleTask and runs the callback
 * passed to it only on success.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.sytalor.im.R;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

public class PersonalSettingNoticeActivity extends BaseActivity implements
	View.OnClickListener {

	/**
	 * Local switch states; each mirrors its UserPrefs key and defaults to true when the key is
	 * absent.
	 */
	private boolean messageNotify;
	private boolean showDetail;
	private boolean soundOn;
	private boolean vibrateOn;
	private ImageView receiveSwitch;
	private ImageView showDetailSwitch;
	private ImageView soundSwitch;
	private ImageView vibrateSwitch;
	/**
	 * Server-backed switches and their states; the three booleans start false and are set only by
	 * NoticeSettingsTask, so until its reply arrives these three images show off.
	 */
	ImageView markSwitch;
	ImageView jobSwitch;
	ImageView remindSwitch;
	boolean jobOn;
	boolean markOn;
	boolean remindOn;
	
	/**
	 * Filled from server types 1 and 2 and written to prefs; no switch on this screen draws them.
	 */
	private boolean emnNoticeOn;
    private boolean noticeOn;
    private Dialog progressDialog;
	
    /**
     * Values sent as the s parameter of the toggle request.
     */
    private static final String ON_VALUE = "1";
    private static final String OFF_VALUE = "0";
    
	/**
	 * notify_type codes for the toggle request; the same numbers, as strings, are the keys of the
	 * data object in the settings reply.
	 */
	private static final int NOTIFY_TYPE_EMN = 1;
	private static final int NOTIFY_TYPE_NOTICE = 2;
	private static final int NOTIFY_TYPE_JOB = 3;
	private static final int NOTIFY_TYPE_MARK = 4;
	private static final int NOTIFY_TYPE_REMIND = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_notice);
		initViews();
		
		// Clears any earlier dialog before creating the one that stays up until the settings reply
		// is handled; setCancelable(false) keeps a back press from dismissing it meanwhile.
		dismissDialog(progressDialog);
        progressDialog = showProgressDialog(null, null);
        progressDialog.setCancelable(false);
        
        new NoticeSettingsTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and on every return, so the local switches follow prefs changed
		// elsewhere; the server switches use the fields, not prefs.
		refreshSwitches();
	}

	private void refreshSwitches() {
		messageNotify = UserPrefs.getBooleanPref("is_message_notify", true);
		showDetail = UserPrefs.getBooleanPref("is_message_show_detail", true);
		soundOn = UserPrefs.getBooleanPref("is_sound_on", true);
		vibrateOn = UserPrefs.getBooleanPref("is_vibrate_on", true);
		if (messageNotify) {
			receiveSwitch.setImageResource(R.drawable.switch_on);
		} else {
			receiveSwitch.setImageResource(R.drawable.switch_off);
		}
		if (showDetail) {
			showDetailSwitch.setImageResource(R.drawable.switch_on);
		} else {
			showDetailSwitch.setImageResource(R.drawable.switch_off);
		}
		if (soundOn) {
			soundSwitch.setImageResource(R.drawable.switch_on);
		} else {
			soundSwitch.setImageResource(R.drawable.switch_off);
		}
		
		if (vibrateOn) {
			vibrateSwitch.setImageResource(R.drawable.switch_on);
		} else {
			vibrateSwitch.setImageResource(R.drawable.switch_off);
		}
		
		// Uses the in-memory fields rather than the cached is_job_on, is_mark_on and is_remind_on
		// prefs, so a new instance shows these off until the settings reply arrives.
		if (jobOn) {
			jobSwitch.setImageResource(R.drawable.switch_on);
		} else {
			jobSwitch.setImageResource(R.drawable.switch_off);
		}
		
		if (markOn) {
			markSwitch.setImageResource(R.drawable.switch_on);
		} else {
			markSwitch.setImageResource(R.drawable.switch_off);
		}
		
		if (remindOn) {
			remindSwitch.setImageResource(R.drawable.switch_on);
		} else {
			remindSwitch.setImageResource(R.drawable.switch_off);
		}
		
		
	}

	private void initViews() {
		((TextView) findViewById(R.id.title)).setText(R.string.personal_setting_notice);
		
		receiveSwitch = (ImageView) findViewById(R.id.receive_switch);
		showDetailSwitch = (ImageView) findViewById(R.id.showDetail_switch);
		soundSwitch = (ImageView) findViewById(R.id.sound_switch);
		vibrateSwitch = (ImageView) findViewById(R.id.vibrate_switch);
		markSwitch = (ImageView) findViewById(R.id.mark_switch);
		jobSwitch = (ImageView) findViewById(R.id.job_switch);
		remindSwitch = (ImageView) findViewById(R.id.remind_switch);
		
		receiveSwitch.setOnClickListener(this);
		showDetailSwitch.setOnClickListener(this);
		soundSwitch.setOnClickListener(this);
		vibrateSwitch.setOnClickListener(this);
		markSwitch.setOnClickListener(this);
		jobSwitch.setOnClickListener(this);
		remindSwitch.setOnClickListener(this);
		
		findViewById(R.id.back_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			this.onBackPressed();
			break;
		case R.id.receive_switch:
			// Flip, redraw and persist in one step; none of the four local switches makes a server
			// call.
			if (messageNotify) {
				messageNotify = false;
				receiveSwitch.setImageResource(R.drawable.switch_off);
			} else {
				messageNotify = true;
				receiveSwitch.setImageResource(R.drawable.switch_on);
			}
			UserPrefs.putBooleanPref("is_message_notify", messageNotify);
			break;
		case R.id.showDetail_switch:
			if (showDetail) {
				showDetail = false;
				showDetailSwitch.setImageResource(R.drawable.switch_off);
			} else {
				showDetail = true;
				showDetailSwitch.setImageResource(R.drawable.switch_on);
			}
			UserPrefs.putBooleanPref("is_message_show_detail", showDetail);
			break;
		case R.id.sound_switch:
			if (soundOn) {
				soundOn = false;
				soundSwitch.setImageResource(R.drawable.switch_off);
			} else {
				soundOn = true;
				soundSwitch.setImageResource(R.drawable.switch_on);
			}
			UserPrefs.putBooleanPref("is_sound_on", soundOn);
			
			break;
		case R.id.vibrate_switch:
			if (vibrateOn) {
				vibrateOn = false;
				vibrateSwitch.setImageResource(R.drawable.switch_off);
			} else {
				vibrateOn = true;
				vibrateSwitch.setImageResource(R.drawable.switch_on);
			}
			UserPrefs.putBooleanPref("is_vibrate_on", vibrateOn);
			
			break;
		case R.id.mark_switch:
			// Sends the opposite of the current state: with markOn false the body is
			// notify_type=4, s=1. Neither this code nor ToggleTask changes markOn; only the
			// callback runs after a successful reply.
			HashMap<String, String> markParams = new HashMap<String, String>();
			markParams.put("notify_type", String.valueOf(NOTIFY_TYPE_MARK));
			markParams.put("s", markOn ? OFF_VALUE : ON_VALUE);
			new ToggleTask(markParams, new MarkSwitchListener(this)).execute();
			break;
		case R.id.job_switch:
			HashMap<String, String> jobParams = new HashMap<String, String>();
			jobParams.put("notify_type", String.valueOf(NOTIFY_TYPE_JOB));
			jobParams.put("s", jobOn ? OFF_VALUE : ON_VALUE);
			new ToggleTask(jobParams, new JobSwitchListener(this)).execute();
			
			break;
		case R.id.remind_switch:
			HashMap<String, String> remindParams = new HashMap<String, String>();
			remindParams.put("notify_type", String.valueOf(NOTIFY_TYPE_REMIND));
			remindParams.put("s", remindOn ? OFF_VALUE : ON_VALUE);
			new ToggleTask(remindParams, new RemindSwitchListener(this)).execute();
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	/**
	 * Called on the UI thread from onPostExecute, and only when the toggle reply's error code is
	 * SUCCESS.
	 */
	interface ToggleCallback {
		void onComplete();
	}
	
	/**
	 * Posts one switch change using the map given to the constructor; the varargs passed to
	 * execute are ignored.
	 */
	class ToggleTask extends AsyncTask<Integer, Integer, String> {
		private HashMap<String, String> params;
		private ToggleCallback callback;
		/**
		 * Returns null both when no network is available and when the request throws, so the
		 * caller cannot tell these two cases apart.
		 */
		protected String requestToggle(Integer... params) {
			String result = null;
			if (NetworkUtil.isNetworkAvailable()) {
				try {
					result = HttpRequestHelper.postRequest("https://api.messenger.example/api/1.0/user/switch_notify", this.params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return result;
		};
		
		protected void handleToggleResponse(String response) {
			// A null response gives the no-network toast, including after a request exception.
			if (response == null) {
				ActivityNavigator.showToast("暂无网络，请检查网络");
			} else {
				try {
					JSONObject jo = new JSONObject(response);
					ApiErrorCode errorCode = ApiErrorCode.fromResponse(jo);
					// Any non-success code shows that code's own toast and skips the callback.
					if (errorCode == ApiErrorCode.SUCCESS) {
						if (callback != null) {
							callback.onComplete();
						}
					} else {
						errorCode.showToast();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityNavigator.showToast("操作失败，请重试！");
				}
			}
		};
		
		public ToggleTask (HashMap<String, String> params, ToggleCallback callback) {
			this.params = params;
			this.callback = callback;
		}
		@Override
		protected String doInBackground(Integer... params) {
			return requestToggle(params);
		}
		@Override
		protected void onPostExecute(String result) {
			handleToggleResponse(result);
		}
		
	}
	
	class NoticeSettingsTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Posts an empty parameter map; returns null without network or on any exception.
		 */
		protected String requestSettings (Integer... args) {
			String result = null;
			if (NetworkUtil.isNetworkAvailable()) {
				HashMap<String, String> params = new HashMap<String, String>();
				try {
					result = HttpRequestHelper.postRequest("https://api.messenger.example/api/1.0/user/get_notify_settings", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		};
		protected void handleSettingsResponse(String result) {
			// The null, success, error-code and JSON-failure paths each dismiss the progress
			// dialog opened in onCreate.
			if (result == null) {
				ActivityNavigator.showToast("暂无网络，请检查网络");
				dismissDialog(progressDialog);
				return;
			}
			try {
				JSONObject jo = new JSONObject(result);
				// A reply without err_code changes no state and only dismisses the dialog.
				if (jo.has("err_code")) {
					ApiErrorCode errorCode = ApiErrorCode.fromResponse(jo);
					if (errorCode == ApiErrorCode.SUCCESS) {
						JSONObject data = jo.getJSONObject("data");
						// Keys match the NOTIFY_TYPE constants; a missing key reads 0, and only
						// the value 1 means on, so 0 or 2 both give off.
						int emnNotify = data.optInt("1", 0);
						int notice = data.optInt("2", 0);
						int job = data.optInt("3", 0);
						int mark = data.optInt("4", 0);
						int remind = data.optInt("5", 0);
						emnNoticeOn = emnNotify == 1;
						noticeOn = notice == 1;
						jobOn = job == 1;
						markOn = mark == 1;
						remindOn = remind == 1;
						UserPrefs.putBooleanPref("is_emnnotice_on", emnNoticeOn);
						UserPrefs.putBooleanPref("is_notice_on", noticeOn);
						UserPrefs.putBooleanPref("is_job_on", jobOn);
						UserPrefs.putBooleanPref("is_mark_on", markOn);
						UserPrefs.putBooleanPref("is_remind_on", remindOn);
						// Redraws all seven switches; the four local ones are reread from prefs in
						// the same pass.
						refreshSwitches();
					} else {
						errorCode.showToast();
					}
				}
				dismissDialog(progressDialog);
			} catch (JSONException e) {
				e.printStackTrace();
				dismissDialog(progressDialog);
				ActivityNavigator.showToast("操作失败，请重试！");
			}
		};
		@Override
		protected String doInBackground(Integer... args) {
			return requestSettings(args);
		}
		@Override
		protected void onPostExecute(String result) {
			handleSettingsResponse(result);
		}
	}
}
