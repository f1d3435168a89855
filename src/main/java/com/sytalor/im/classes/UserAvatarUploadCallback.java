/*
 * Result listener for the avatar upload started by PersonalFragment.uploadAvatar. On success it
 * builds the public URL from the remote path chosen before the upload, shows that URL in the
 * avatar view at once, starts AvatarUpdateTask to register it with the server and closes the
 * upload dialog. On error it closes the dialog and shows a failure toast.
 */
package com.sytalor.im.classes;

import com.sytalor.im.R;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.util.ActivityNavigator;

import org.json.JSONObject;

class UserAvatarUploadCallback implements ResultListener {
	final PersonalFragment profile;
	final String avatarPath;
	
	UserAvatarUploadCallback (PersonalFragment fragment, String path) {
		this.profile = fragment;
		this.avatarPath = path;
	}
	
	@Override
	public void onSuccess(JSONObject data) {
		String fileName = data.optString("name", "");
		// The URL is built from the remote path passed in at construction, not from the response.
		String avatarUrl = "http://img.chatapp.example//" + this.avatarPath;
		ImageUtils.showRoundedImage(avatarUrl + ImageSizeUtil.getSizeSuffix(this.profile.avatarSize), this.profile.avatarView, this.profile.avatarSize, this.profile.avatarSize, R.drawable.avatar_person);
		this.profile.new AvatarUpdateTask(avatarUrl).execute(0);
		this.profile.uploadDialog.dismiss();
	}
	
	@Override
	public void onError(Exception e) {
		this.profile.uploadDialog.dismiss();
		e.printStackTrace();
		ActivityNavigator.showToast(R.string.update_fail);
	}
	
	@Override
	public void onProgress(String sessionId, double progress) {
	}
}
