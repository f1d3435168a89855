/*
 * Shows the personal settings screen: avatar, name, phone, score, coin and sun/moon/star level
 * icons read from user preferences, plus rows for password, notices, privacy, feedback, update
 * check and two clear actions. Every click goes through one onClick switch, either to navigation
 * helpers or to the small listener and task classes in this package, which reach back into the
 * fragment's package-private fields. The avatar flow runs from showAvatarOptions through
 * AvatarSourceListener to onActivityResult; uploadAvatar then scales and uploads the image, and
 * UserAvatarUploadCallback completes it.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.task.UploadTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DialogHelper;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Package-private so UserAvatarUploadCallback can show the uploaded image here.
	 */
	ImageView avatarView;
	private TextView usernameView;
	/**
	 * Package-private because StatsLoadTask posts its UI refresh through this view.
	 */
	TextView scoreView;
	private TextView moneyView;
	private TextView versionView;
	private PopupWindow popupWindow;
	private View rootView;
	private TextView phoneView;
	/**
	 * Pixel size of the 60dp dimension, set in onCreateView; it is the target width and height
	 * both for display and for scaling uploads.
	 */
	int avatarSize;
	/**
	 * Opened by uploadAvatar; closed by UserAvatarUploadCallback or by the failure paths in
	 * uploadAvatar.
	 */
	Dialog uploadDialog;
	/**
	 * Set in onAttach; the task and runnable classes use it to show and dismiss dialogs and to
	 * reach the UI thread.
	 */
	BaseActivity activity;
	/**
	 * Camera output path set by AvatarSourceListener before the camera starts. It is kept across
	 * instance-state saves because onActivityResult needs it for request code 100.
	 */
	String pendingImagePath;
	private View passwordLayout;
	private View noticeLayout;
	private LinearLayout levelLayout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a BaseActivity; any other host throws
		// ClassCastException here.
		this.activity = (BaseActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera path after recreation, so a photo taken before the restart can still
		// be uploaded.
		if (savedInstanceState != null) {
			pendingImagePath = savedInstanceState.getString("pendingImagePath");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pendingImagePath", pendingImagePath);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.personal, container, false);
		avatarSize = getResources().getDimensionPixelSize(R.dimen.size_60dp);
		//头像区域布局
		avatarView = (ImageView) v.findViewById(R.id.user_avatar);
		avatarView.setOnClickListener(this);
		
		usernameView = (TextView) v.findViewById(R.id.username);
		scoreView = (TextView) v.findViewById(R.id.user_score);
		moneyView = (TextView) v.findViewById(R.id.user_money);
		levelLayout = (LinearLayout) v.findViewById(R.id.grade_level_layout);
		versionView = (TextView) v.findViewById(R.id.checkVersion_text);
		phoneView = (TextView) v.findViewById(R.id.phone);
		
		// Draws the icons from cached preferences at once; StatsLoadTask later redraws them with
		// server values.
		refreshLevelIcons();
		
		// Stays empty when the package lookup fails, so the label then shows only its prefix.
		String versionName = "";
		try {
			versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionView.setText("当前版本 V" + versionName);
		
		// 右箭头点击事件
		v.findViewById(R.id.icon_right).setOnClickListener(this);
		
		v.findViewById(R.id.clear_cache).setOnClickListener(this);
		v.findViewById(R.id.clear_message_cache).setOnClickListener(this);
		
		v.findViewById(R.id.feedback).setOnClickListener(this);
		v.findViewById(R.id.checkVersion).setOnClickListener(this);
		
		noticeLayout = v.findViewById(R.id.notice_layout);
		noticeLayout.setOnClickListener(this);
		
		passwordLayout = v.findViewById(R.id.password_layout);
		passwordLayout.setOnClickListener(this);
		
		// 个人信息保护
		v.findViewById(R.id.privacy_layout).setOnClickListener(this);
		// 成绩规则
		v.findViewById(R.id.score_layout).setOnClickListener(this);
		v.findViewById(R.id.money_layout).setOnClickListener(this);
		
		this.rootView = v;
		return v;
	}
	
	/**
	 * Redraws score, coin and level rows from preferences, each defaulting to 0, so with no data
	 * the texts read 0 and no icons appear. Icons go in as suns, then moons, then stars; for
	 * example, sun 1, moon 2 and star 0 give three icons. It touches views, so it must run on the
	 * UI thread.
	 */
	void refreshLevelIcons() {
		final int score = UserPrefs.getIntPref("user_score", 0);
		int coin = UserPrefs.getIntPref("user_coin", 0);
		moneyView.setText("" + coin);
		scoreView.setText("" + score);
		int sun = UserPrefs.getIntPref("user_sun", 0);
		int moon = UserPrefs.getIntPref("user_moon", 0);
		int star = UserPrefs.getIntPref("user_star", 0);
		// Clearing first keeps repeated calls from piling up icons.
		levelLayout.removeAllViewsInLayout();
		for (int i = 0; i < sun; i++) {// 添加太阳
			ImageView sunLevel = new ImageView(getActivity());
			sunLevel.setImageResource(R.drawable.level_sun);
			sunLevel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			levelLayout.addView(sunLevel);
		}
		for (int i = 0; i < moon; i++) {// 添加月亮
			ImageView moonLevel = new ImageView(getActivity());
			moonLevel.setImageResource(R.drawable.level_moon);
			moonLevel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			levelLayout.addView(moonLevel);
		}
		for (int i = 0; i < star; i++) {// 添加星星
			ImageView starLevel = new ImageView(getActivity());
			starLevel.setImageResource(R.drawable.level_star);
			starLevel.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			levelLayout.addView(starLevel);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Started here rather than in onResume, so stats load once per created view.
		new StatsLoadTask(this).start();
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so avatar, name and phone edited on other screens show when the
		// user returns; the privacy row is only made visible for teachers.
		super.onResume();
		// 头像
		ImageUtils.showRoundedImage(UserPrefs.getStringPref("avatar_url")
				+ ImageSizeUtil.getSizeSuffix(avatarSize), avatarView,
				avatarSize, avatarSize, R.drawable.avatar_person);
		//用户名
		usernameView.setText("你好，" + UserPrefs.getStringPref("nick_name"));
		//用户手机号
		phoneView.setText("手机：" + UserPrefs.getStringPref("user_phone"));
		//隐私设置
		if (App.isTeacher)
			rootView.findViewById(R.id.privacy_layout).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches by view id for each row registered in onCreateView; unknown ids do nothing.
		switch (v.getId()) {
		case R.id.icon_right:// 头像和昵称点击事件
			ActivityNavigator.openPersonalInfo(activity);
			break;
		case R.id.user_avatar:
			showAvatarOptions();
			break;
		case R.id.score_layout:
			// The score rules page receives the current user id as a query parameter.
			String scoreUrl = "http://help.chatapp.example/score?uid="
					+ UserPrefs.getUserId();
			ActivityNavigator.openWebViewWithBack(
					getActivity(), "", "经验规则", scoreUrl, "返回");
			break;
		case R.id.notice_layout:
			ActivityNavigator.openPersonalSettingNotice(activity);
			break;
		case R.id.password_layout:
			DialogHelper.showPasswordDialog(activity, new ChangePasswordListener(this), true);
			break;
		case R.id.privacy_layout:
			ActivityNavigator.openPersonalSettingPrivacy(activity);
			break;
		case R.id.feedback:
			ActivityNavigator.openNewFeedback(activity);
			break;
		case R.id.checkVersion:
			// The progress dialog is handed to UpdateCheckListener, which dismisses it for any
			// result code.
			final Dialog dialog = activity.showProgressDialog("正在检查更新...", null);
			UmengUpdateAgent.setDefault();
			// Auto popup is off so that the listener alone decides what to show for each result.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UpdateCheckListener(this, dialog));
			UmengUpdateAgent.forceUpdate(getActivity());
			break;
		case R.id.clear_cache:
			// Clearing starts only from the positive button; the negative button just closes the
			// dialog.
			TaskExecutor.createDialogBuilder(activity)
					.setMessage("确定清除缓存吗？")
					.setPositiveButton(R.string.confirm, new ClearCacheListener(this))
					.setNegativeButton(R.string.cancel, null)
					.create().show();
			break;
		case R.id.clear_message_cache:
			// Deleting chat history also empties the media caches; see ClearMessagesTask.
			TaskExecutor.createDialogBuilder(activity)
					.setMessage("确定删除所有聊天记录吗？")
					.setPositiveButton(R.string.confirm,new ClearMessagesListener(this))
					.setNegativeButton(R.string.cancel, null)
					.create().show();
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * AvatarSourceListener treats item index 0 of this list as camera and any other index as
	 * gallery.
	 */
	public void showAvatarOptions() {
		TaskExecutor.createDialogBuilder(activity)
				.setItems(R.array.send_image_oper,new AvatarSourceListener(this))
				.create().show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 100 and 101 match the camera and gallery launches in AvatarSourceListener.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote to pendingImagePath itself, so the result intent is not read.
				uploadAvatar(pendingImagePath);
			} else if (resultCode != Activity.RESULT_CANCELED) {
				// A cancelled capture stays silent; any other non-OK result shows this toast.
				Toast.makeText(activity, "图像捕获失败", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 101
				&& resultCode == Activity.RESULT_OK
				&& data != null) {
			try {
				// Resolves the picked content URI to a file path; a null path means nothing is
				// uploaded.
				String imagePath = ImageUtils.getImagePath(data.getData());
				if (imagePath != null) {
					uploadAvatar(imagePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scales the image, writes a copy into the message cache dir and uploads it.
	 * UserAvatarUploadCallback closes the dialog. A path that does not exist does nothing.
	 */
	public void uploadAvatar(String avatarPath) {
		// A path with no file behind it returns before any dialog opens.
		final File imageFile = new File(avatarPath);
		if (imageFile.exists()) {
			try {
				uploadDialog = activity.showProgressDialog("", null);
				// Cancelable, so the user can close the dialog while the upload runs.
				uploadDialog.setCancelable(true);
				// Shrinks the image so its shorter side equals avatarSize before it is re-encoded.
				Bitmap contentPhoto = decodeScaledBitmap(imageFile, avatarSize, avatarSize);
				File outputFile = new File(CacheManager.getMessageCacheDir() + UserPrefs.getUserId() + "_" + new Date().getTime() + ".jpg");
				if (outputFile.exists()) {
					outputFile.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(outputFile);
					// Re-encoded as JPEG at quality 90 into the new cache file.
					contentPhoto.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					uploadDialog.dismiss();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					uploadDialog.dismiss();
					return;
				}
				// The cache name always ends in .jpg, and lastIndexOf takes the text after the
				// last dot, so this yields .jpg.
				String fileExtension = "";
				String srcPhotoName = outputFile.getName();
				if (srcPhotoName.contains(".")) {
					fileExtension = "." + srcPhotoName.substring(srcPhotoName.lastIndexOf(".") + 1);
				}
				// Remote name is avatar/ plus user id, underscore, a fresh timestamp and the
				// extension; UserAvatarUploadCallback rebuilds the public URL from this same
				// string.
				final String remotePath = "avatar/" + UserPrefs.getUserId() + "_" + new Date().getTime() + fileExtension;
				// The upload runs asynchronously, and the dialog stays open until the callback
				// reports success or error.
				new UploadTask(outputFile, remotePath, null, new UserAvatarUploadCallback(this, remotePath)).execute(new Integer[]{0});
			} catch (Exception e) {
				uploadDialog.dismiss();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scales so that the shorter side equals the target and the longer side keeps the aspect
	 * ratio, using integer division. For example, 800x600 with target 120 gives width 120*800/600
	 * = 160 and height 120, so both scale factors are 0.2. For a 700x1000 portrait, 120*1000/700
	 * truncates to 171.
	 */
	public Bitmap decodeScaledBitmap(File bitmapFile, int maxWidth, int maxHeight) {
		Bitmap srcBitmap = ImageUtils.decodeFileSafely(bitmapFile);
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		
		int dstWidth = maxWidth;
		int dstHeight = maxHeight;
		// A square image takes this branch and ends up exactly target by target.
		if (srcWidth >= srcHeight) {
			dstWidth = maxHeight * srcWidth / srcHeight;
		} else {
			dstHeight = maxWidth * srcHeight / srcWidth;
		}
		
		float scaleWidth = (float) dstWidth / srcWidth;
		float scaleHeight = (float) dstHeight / srcHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		// The final true enables filtering, which smooths the downscale.
		return Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth,
				srcHeight, matrix, true);
	}
	
	/**
	 * Sends the uploaded avatar URL to the server in the background. Only on a SUCCESS response
	 * does it store the URL in the avatar_url preference, which later onResume calls display.
	 */
	class AvatarUpdateTask extends AsyncTask<Integer, Integer, String> {
		private String avatarUrl;
		
		public AvatarUpdateTask(String avatarUrl) {
			this.avatarUrl = avatarUrl;
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			// With no network the request is skipped and null is returned; a request that throws
			// also returns null, and both cases get the no-network toast.
			if (NetworkUtil.isNetworkAvailable()) {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("avatar_url", this.avatarUrl);
				try {
					result = HttpRequestHelper.postRequest(
							"https://api.chatapp.example/api/1.0/user/update_avatar", paramsMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				ActivityNavigator.showToast("暂无网络，请检查网络");
			} else {
				try {
					JSONObject jsonResult = new JSONObject(result);
					// Any other code shows its own toast and leaves the stored URL unchanged;
					// unparsable JSON is only logged.
					ApiErrorCode errorCode = ApiErrorCode.fromResponse(jsonResult);
					if (errorCode == ApiErrorCode.SUCCESS) {
						UserPrefs.putStringPref("avatar_url", this.avatarUrl);
					} else {
						errorCode.showToast();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	

}
