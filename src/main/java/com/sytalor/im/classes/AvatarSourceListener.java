/*
 * Handles the choice made in the avatar source dialog. Item 0 launches a camera capture into a new
 * cache file, and any other item launches a gallery picker. Both are started from the fragment, so
 * the result reaches PersonalFragment.onActivityResult under request code 100 for the camera or
 * 101 for the gallery.
 */
package com.sytalor.im.classes;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.util.UserPrefs;

import java.io.File;
import java.util.Date;

class AvatarSourceListener implements DialogInterface.OnClickListener {
	final PersonalFragment profile;
	
	AvatarSourceListener(PersonalFragment fragment) {
		this.profile = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			// The name is user id, underscore, current millis and .jpg; for example, id 42 at time
			// 1000 gives 42_1000.jpg. The path is stored on the fragment before launch because
			// onActivityResult reads it back for code 100.
			String fileName = UserPrefs.getUserId() + "_" + new Date().getTime() + ".jpg";
			this.profile.pendingImagePath = CacheManager.getMessageCacheDir() + fileName;
			
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.profile.pendingImagePath)));
			try {
				// Started through the fragment rather than the activity, so the result is
				// delivered to the fragment's onActivityResult.
				this.profile.startActivityForResult(cameraIntent, 100);
			} catch (ActivityNotFoundException e) {
				// Without a camera app the launch throws, and a toast is shown instead.
				Toaster.showToast("\u60a8\u7684\u8bbe\u5907\u6ca1\u6709\u76f8\u673a\u5e94\u7528\uff0c\u8bf7\u5b89\u88c5\u76f8\u673a\u5e94\u7528");
			}
		} else {
			Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				this.profile.startActivityForResult(albumIntent, 101);
			} catch (ActivityNotFoundException e) {
				Toaster.showToast("\u6ca1\u6709\u5bf9\u5e94\u56fe\u5e93\u5e94\u7528\uff0c\u8bf7\u62cd\u7167\u4e0a\u4f20");
			}
		}
	}
}
