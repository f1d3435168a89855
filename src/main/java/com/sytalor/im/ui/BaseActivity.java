/*
 * Base screen for the app's activities: each instance registers a local-broadcast receiver in
 * onCreate and unregisters it in onDestroy, so one broadcast can close every open screen or, when
 * the session token expires, make each open screen show a relogin dialog. Static helpers turn an
 * incoming share Intent into a ShareItem. Instance helpers show a progress dialog whose message
 * view is hidden when the message is empty, show a no-network prompt, and send the exit broadcast.
 * The one relogin dialog is held in a static field shared by all subclasses, so a new one first
 * dismisses any that is still showing.
 */
package com.sytalor.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.TextHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * 基类Activity
 */
public class BaseActivity extends FragmentActivity {

	protected Context context;
	private LocalBroadcastManager localBroadcastManager;

	private ExitReceiver exitReceiver;

	/**
	 * Static, so it is shared across every BaseActivity instance rather than owned by one screen.
	 */
	static Dialog reloginDialog;// 重新登录时的对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(App.debugEnabled)
            App.logDebug("Class: " + this.getLocalClassName());

		// Holds the application instance, not this activity, so it must not be used for anything
		// that needs an activity window.
		context = App.getInstance();

		exitReceiver = new ExitReceiver();
		// The receiver handles exactly these two actions; onDestroy must unregister it, or the
		// finished activity would keep getting broadcasts.
		IntentFilter filter = new IntentFilter("exit_all_activity");
		filter.addAction("com.sytalor.im.internal.token.expired");
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(exitReceiver, filter);
	}

	/**
	 * 未登录跳转到登录页面并且关闭此页面
	 */
	public void finishIfNotLoggedIn() {
		if (!UserPrefs.isLoggedIn()) {
			ActivityNavigator.showToast("分享失败，请登录后分享");
			ActivityNavigator.openLogin(this);
			finish();
		}
	}

	/**
	 * 处理分享进来的intent，并转换为ShareItem对象
	 *
	 * @param shareIntent 待处理的intent
	 * @return ShareItem对象
	 */
	public static ShareItem parseShareIntent(Intent shareIntent) {
		// Stays null when the intent, its extras, or every branch below yields nothing.
		ShareItem theItem = null;
		if (shareIntent != null) {
			Bundle extras = shareIntent.getExtras();
			if (extras != null) {
				String title = null;
				//首先处理分享文字的信息，后续会用到
				Object obj = extras.get(Intent.EXTRA_TEXT);
				if (obj != null) {
					if (obj instanceof SpannableString) {
						title = obj.toString();
					} else if (obj instanceof String) {
						title = (String) obj;
					}
				}
				//根据分享的内容，构造不同的分享类型
				Object stream = extras.get(Intent.EXTRA_STREAM);
				// Checks run in order: a list stream wins over a single Uri, which wins over text;
				// the fallback reads a ShareItem stored under "share_item".
				if (stream != null && stream instanceof ArrayList) {//多张图片
					theItem = new ShareItem();
					theItem.shareType = ShareItem.TYPE_MULTIPLE_IMAGE;
					theItem.shareContent = stream;
					if (!TextUtils.isEmpty(title)) {
						theItem.shareTitle = title;
					}
				} else if (stream != null && stream instanceof Uri) {//单张图片
					theItem = new ShareItem();
					theItem.shareType = ShareItem.TYPE_LOCAL_IMAGE;
					theItem.shareContent = stream;
					if (!TextUtils.isEmpty(title)) {
						theItem.shareTitle = title;
					}
				} else if (!TextUtils.isEmpty(title)) {
					theItem = new ShareItem();
					String mime_type = shareIntent.getType();
					if ("text/html".equals(mime_type)) {
						// For these two MIME types the raw extra object is kept as it is, and no
						// title is set.
						theItem.shareContent = obj;
						theItem.shareType = ShareItem.TYPE_SPANNABLE_STRING;
					} else if ("application/xhtml+xml".equals(mime_type)) {
						theItem.shareContent = obj;
						theItem.shareType = ShareItem.TYPE_TEXT;
					} else {
						Matcher urlMatcher = TextHelper.getUrlPattern().matcher(title);
						if (urlMatcher.find()) {
							theItem.shareType = ShareItem.TYPE_WEB_LINK;
							theItem.shareLink = urlMatcher.group(0);
							// The title is the first 50 characters of the full text, link
							// included; for example a 30-character text is kept whole and a
							// 120-character one is cut to 50.
							theItem.shareTitle = title.substring(0, Math.min(50, title.length()));
							// The link is taken out of the body so it is not repeated, and each
							// place it appeared becomes a single space.
							theItem.shareContent = title.replace(theItem.shareLink, " ");
						} else {
							theItem.shareType = ShareItem.TYPE_TEXT;
							theItem.shareContent = title;
						}
					}
				} else {
					theItem = (ShareItem) extras.get("share_item");
				}
			}
		}
		return theItem;
	}

	/**
	 * 显示一个加载的进度条Dialog
	 *
	 * @param message 进度条上显示的文字
	 * @param listener 取消监听器
	 * @return 显示的Dialog
	 */
	public synchronized Dialog showProgressDialog(String message, DialogInterface.OnCancelListener listener) {
		Dialog dlg = new Dialog(this, R.style.no_frame_dialog);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null);
		dlg.setContentView(view);
		TextView progressMessage = (TextView) view.findViewById(R.id.progress_message);
		if (message != null && message.length() > 0) {
			progressMessage.setVisibility(View.VISIBLE);
			progressMessage.setText(message);
		} else {
			progressMessage.setVisibility(View.GONE);
		}
		dlg.setOnCancelListener(listener);
		// Any failure to show is swallowed, yet the dialog is still returned so the caller can
		// pass it to dismissDialog later.
		try {
			dlg.show();
		} catch (Exception e) {
			//忽略显示失败
		}
		return dlg;
	}

	/**
	 * 取消一个Dialog
	 *
	 * @param dlg 要取消的Dialog，可为null
	 */
	public synchronized void dismissDialog(Dialog dlg) {
		if (dlg != null) {
			try {
				dlg.dismiss();
			} catch (Exception e) {
				//忽略取消失败
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//统计该Activity的使用时间
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//统计该Activity的使用时间
		com.umeng.analytics.MobclickAgent.onPause(this);
		NetworkUtil.hideKeyboard(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		localBroadcastManager.unregisterReceiver(exitReceiver);
	}

	/**
	 * 接收退出及会话过期的通知
	 */
	class ExitReceiver extends BroadcastReceiver {
		final BaseActivity activity = BaseActivity.this;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("exit_all_activity".equals(action)) {
				// Each registered activity finishes, whichever one sent the broadcast.
				finish();
			} else if ("com.sytalor.im.internal.token.expired".equals(action)) {
				//UpdatePwdPersonalInfoActivity 不弹出重新登录提示
				if(!(BaseActivity.this instanceof UpdatePwdPersonalInfoActivity)){
					// 提示时延长1.5s
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The Handler is created inside the UI-thread runnable so it binds to
							// the main looper, and the 1.5 s delay is skipped if the activity
							// began finishing in the meantime.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!BaseActivity.this.isFinishing()) {
										BaseActivity.this.showReloginDialog();
									}
								}
							}, 1500);
						}
					});
				}
			}
		}
	}

	public void showNoNetworkDialog() {
		AlertDialog.Builder builder = TaskExecutor.createDialogBuilder(this);
		builder.setTitle("提示").setMessage("无可用网络连接，请检查网络设置！")
				.setPositiveButton("设置", new WirelessSettingsListener(this))
				.setNegativeButton("关闭", new BaseActivityCancelListener(this));
		builder.show();
	}

	public void exitAllActivities() {
		Intent intent = new Intent("exit_all_activity");
		// The sender also gets its own broadcast; the direct finish() below closes it either way.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	public void exitAllActivitiesWithName(String activityName) {
		Intent intent = new Intent("exit_all_activity");
		intent.putExtra("activityName", activityName);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		finish();
	}

	/**
	 * 显示会话过期时重新登录的对话框
	 */
	public void showReloginDialog() {
		// 先关闭正在显示的对话框
		if(reloginDialog != null && reloginDialog.isShowing()){
			reloginDialog.dismiss();
		}
		
		View view = LayoutInflater.from(this).inflate(
				R.layout.relogin_dialog, null);

		Button confirmBtn = (Button) view.findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(new BaseActivityExitListener(this));

		reloginDialog = new AlertDialog.Builder(this).setView(view).create();
		// 设置点击外面也能退出提示框
		reloginDialog.setCanceledOnTouchOutside(true);
		reloginDialog.setOnCancelListener(new BaseActivityCancelButtonListener(this, confirmBtn));
		reloginDialog.show();
	}
}
