/*
 * Shows the signed-in user's profile fields from UserPrefs and lets the user change the avatar,
 * nickname, phone and username, or log out. Field edits open another screen and come back through
 * onActivityResult, which wraps the returned value in a Message for PersonalInfoHandler. Request
 * code 100 uploads the file at capturedImagePath, and 101 uploads the path of a picked image.
 * uploadAvatar scales the picture, writes a JPEG to the message cache and starts UploadTask with
 * AvatarUploadCallback. UpdateAvatarTask posts an avatar URL and, on success, stores it as
 * avatar_url.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytalor.im.R;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.LogoutTask;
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

public class PersonalInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * These are Message.what codes for the handler, not activity result codes.
	 */
	private static final int RESULT_NICKNAME = 1;
	private static final int RESULT_PHONE = 2;
	private static final int RESULT_USERNAME = 4;
	/**
	 * These request codes go to the update screen. onActivityResult tells the edits apart by the
	 * updateContent extra, not by the code.
	 */
	private static final int REQUEST_NICKNAME = 10;
	private static final int REQUEST_PHONE = 11;
	private static final int REQUEST_USERNAME = 10;

	ImageView avatarView;
	TextView nicknameView;
	TextView phoneView;
	TextView usernameView;
    Dialog progressDialog;
    int avatarSize;
    /**
     * Saved in onSaveInstanceState and restored in onCreate, so the path survives the activity
     * being recreated while another screen is open.
     */
    String capturedImagePath;
	/**
	 * Read from preferences in initViews and used to name the avatar files.
	 */
	String userId;

    private Handler messageHandler = new PersonalInfoHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			capturedImagePath = savedInstanceState.getString("capturedImagePath");
		}
		setContentView(R.layout.personal_info);
        initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // The fields are re-read from preferences on every resume, so values saved elsewhere show
        // up.
        refreshInfo();
	}

    private void initViews() {
        // The same pixel size is used to display the avatar and as the scaling target before
        // upload.
        avatarSize = getResources().getDimensionPixelSize(R.dimen.personal_item_height);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        nicknameView = (TextView) findViewById(R.id.user_nickname);
        phoneView = (TextView) findViewById(R.id.user_phone);
        usernameView = (TextView) findViewById(R.id.user_name);

        findViewById(R.id.back_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.subtitle)).setText(R.string.my);
        ((TextView) findViewById(R.id.title)).setText(R.string.personal_info);
        findViewById(R.id.user_avatar_layout).setOnClickListener(this);
        findViewById(R.id.user_nickname_layout).setOnClickListener(this);
        findViewById(R.id.user_phone_layout).setOnClickListener(this);
        findViewById(R.id.user_name_layout).setOnClickListener(this);

		userId = UserPrefs.getStringPref("user_id");

        String suffix = ImageSizeUtil.getSizeSuffix(avatarSize);
        ImageUtils.showRoundedImage(UserPrefs.getStringPref("avatar_url") + suffix,
                avatarView, avatarSize, avatarSize, R.drawable.avatar_person);
        Button logoutButton = (Button) findViewById(R.id.logout);
        logoutButton.setOnClickListener(this);
    }

    private void refreshInfo() {
        String name = UserPrefs.getStringPref("nick_name");
        String phone = UserPrefs.getStringPref("user_phone");
        String username = UserPrefs.getStringPref("user_name");

        nicknameView.setText(name);
        phoneView.setText(phone);
        usernameView.setText(username);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.user_avatar_layout:
			showAvatarOptions();
			break;
		case R.id.user_name_layout:
			ActivityNavigator.openUpdatePersonalInfo(this, "username", REQUEST_USERNAME);
			break;
		case R.id.user_nickname_layout:
			editNickname();
			break;
		case R.id.user_phone_layout:
			editPhone();
			break;
		case R.id.logout:
			TaskExecutor.execute(new LogoutTask(this), new String[0]);
			break;
		default:
			break;
		}
	}

	public void editNickname() {
		ActivityNavigator.openUpdatePersonalInfo(this, "nickname", REQUEST_NICKNAME);
	}

	public void editPhone() {
		// Changing the phone number first goes through a password confirmation dialog.
		DialogHelper.showPasswordConfirmDialog(this, new PhoneEditClickListener(this));
	}

	public void showAvatarOptions() {
		TaskExecutor.createDialogBuilder(this).setItems(R.array.send_image_oper, new AvatarSourceListener(this))
				.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			// Cancellation is silent; any other non-OK result shows a capture-failed toast.
			if (resultCode == RESULT_OK) {
				uploadAvatar(capturedImagePath);
			} else if (resultCode != RESULT_CANCELED) {
				Toast.makeText(this, "图像捕获失败", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 101) {
			// A null path from the Uri is ignored. Exceptions are only printed.
			if (resultCode == RESULT_OK && data != null) {
				try {
					Uri uri = data.getData();
					String path = ImageUtils.getImagePath(uri);
                    if (path != null) {
                        uploadAvatar(path);
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == RESULT_OK) {
			// Any other request with an OK result assumes data is non-null. An unknown
			// updateContent leaves what at 0, but the message is still sent.
			String updateContent = data.getStringExtra("updateContent");
			String value = data.getStringExtra("value");
            Message msg = new Message();
			if ("nickname".equals(updateContent)) {
				msg.what = RESULT_NICKNAME;
			} else if ("phone".equals(updateContent)) {
				msg.what = RESULT_PHONE;
			} else if ("username".equals(updateContent)) {
				msg.what = RESULT_USERNAME;
			}
			msg.obj = value;

            messageHandler.sendMessage(msg);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture path for the restore in onCreate.
		outState.putString("capturedImagePath", capturedImagePath);
	}

	public void uploadAvatar(String avatarPath) {
		File file = new File(avatarPath);
		try {
			// A missing file does nothing and shows no dialog.
			if (file.exists()) {
                progressDialog = showProgressDialog("", null);
                progressDialog.setCancelable(true);
				Bitmap bitmap = scaleBitmap(file, avatarSize, avatarSize);
				// The name is userId, an underscore and the current milliseconds plus .jpg,
				// written in the message cache directory. An existing file with that name is
				// deleted first.
				String fileName = userId + "_" + new Date().getTime() + ".jpg";
				String tmpPath = CacheManager.getMessageCacheDir() + fileName;
				File img_file = new File(tmpPath);
				if (img_file.exists()) {
					img_file.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(img_file);
					// A false compress result is turned into an IOException, so both catch blocks
					// dismiss the dialog and return before any upload starts.
					boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
					out.close();
					if (!written) {
						throw new IOException("compress failed");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					return;
				}

				// The extension is taken after the last dot of the temp file name, so it is .jpg.
				// Example: user u7 at time 1000 uploads to avatar/u7_1000.jpg. The time is read
				// again, so it can differ from the temp file's time.
				String extension = img_file.getName().contains(".") ? "."
						+ img_file.getName().substring(img_file.getName().lastIndexOf(".") + 1) : "";
				String uploadPath = "avatar/" + userId + "_" + new Date().getTime() + extension;

				new UploadTask(img_file, uploadPath, null, new AvatarUploadCallback(this, uploadPath))
						.execute(new Integer[]{0});
			}
		} catch (Exception e) {
            progressDialog.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Scales the picture while keeping its aspect ratio: landscape or square pictures get height
	 * h, portrait ones get width w, using integer division. Example: 800x600 with target 120 gives
	 * 160x120, a scale of 0.2 on both axes.
	 */
	public Bitmap scaleBitmap(File imgFile, int w, int h) {
		Bitmap bitmap = ImageUtils.decodeFileSafely(imgFile);
		int srcWidth = bitmap.getWidth();
		int srcHeight = bitmap.getHeight();
		int desWidth = w;
		int desHeight = h;

		if (srcWidth >= srcHeight) {
			desWidth = srcWidth * desHeight / srcHeight;
		} else {
			desHeight = srcHeight * desWidth / srcWidth;
		}
		float scaleWidth = ((float) desWidth) / srcWidth;
		float scaleHeight = ((float) desHeight) / srcHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
	}

	/**
	 * This is an inner, non-static class, so a running task keeps a reference to the activity.
	 */
	class UpdateAvatarTask extends AsyncTask<Integer, Void, String> {
		private String avatarUrl;

		public UpdateAvatarTask(String url) {
			avatarUrl = url;
		}

        @Override
        protected String doInBackground(Integer... type) {
            return requestUpdate(type);
        }

		protected String requestUpdate(Integer... type) {
			String response = null;
			// Without network, or when the request throws, the response stays null and the network
			// toast is shown.
			if (NetworkUtil.isNetworkAvailable()) {
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("avatar_url", avatarUrl);
				try {
					response = HttpRequestHelper.postRequest("https://api.chatservice.example/api/1.0/user/update_avatar",
							parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return response;
		}

        @Override
        protected void onPostExecute(String response) {
            deliverResult(response);
        }

		protected void deliverResult(String response) {
			if (response == null) {
				ActivityNavigator.showToast("暂无网络，请检查网络");
			} else {
				try {
					JSONObject respObj = new JSONObject(response);
					ApiErrorCode errorCode = ApiErrorCode.fromResponse(respObj);
					// Success stores the new URL, so the next initViews shows it. Other codes show
					// their own toast, and parse errors are only printed.
					if (errorCode == ApiErrorCode.SUCCESS) {
						UserPrefs.putStringPref("avatar_url", avatarUrl);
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
