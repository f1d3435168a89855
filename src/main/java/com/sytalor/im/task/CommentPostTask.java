package com.sytalor.im.task;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a comment on an item in the background and reports the outcome on the main thread through
 * toasts and an optional callback. The worker returns the raw reply, or null when the network is
 * down or the request throws. onPostResult then produces one of four outcomes: a no-network toast,
 * the success callback, the server's error message, or a generic failure toast. The dialog passed
 * in is dismissed in each of these outcomes.
 */
public class CommentPostTask extends AsyncTask<Integer, Integer, String> {
	public static interface PostCallback {
		public void onPosted();
	}

	private BaseActivity activity;
	private String itemType, itemId, content, classId;
	private Dialog dialog;
	private PostCallback callback;

	public CommentPostTask(BaseActivity activity, String itemType, String itemId, String content, Dialog dialog,
			PostCallback callback) {
		this.activity = activity;
		this.itemType = itemType;
		this.itemId = itemId;
		this.content = content;
		this.dialog = dialog;
		this.callback = callback;
	}

	/**
	 * classId comes before content here, unlike in the other constructor. It is sent as class_id
	 * only when non-empty.
	 */
	public CommentPostTask(BaseActivity activity, String itemType, String itemId, String classId, String content,
			Dialog dialog, PostCallback callback) {
		this.activity = activity;
		this.itemType = itemType;
		this.itemId = itemId;
		this.content = content;
		this.dialog = dialog;
		this.classId = classId;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return postComment(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onPostResult(result);
	}

	protected String postComment(Integer[] params) {
		String result = null;
		if (NetworkUtil.isNetworkAvailable()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("item_type", itemType);
			hashMap.put("item_id", itemId);
			hashMap.put("content", content);
			if (!TextUtils.isEmpty(classId)) {
				hashMap.put("class_id", classId);
			}
			try {
				result = HttpRequestHelper.postRequest("https://api.messaging.example/api/1.0/comment/post", hashMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	protected void onPostResult(String response) {
		// A null reply covers both no network and a failed request, so both show the no-network
		// message.
		if (response == null) {
			ActivityNavigator.showToast("暂无网络，请检查网络");
			activity.dismissDialog(dialog);
		} else {
			try {
				JSONObject jobj = new JSONObject(response);
				// A reply that parses but has no err_code is treated as a failure.
				if (jobj.has("err_code")) {
					ApiErrorCode error = ApiErrorCode.fromResponse(jobj);
					if (error == ApiErrorCode.SUCCESS) {
						activity.dismissDialog(dialog);
						if (callback != null) {
							callback.onPosted();
						}
					} else {
						activity.dismissDialog(dialog);
						// Falls back to the generic failure text when the error code carries no
						// message.
						ActivityNavigator.showToast(!TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : "操作失败，请重试！");
					}
				} else {
					activity.dismissDialog(dialog);
					ActivityNavigator.showToast("操作失败，请重试！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				activity.dismissDialog(dialog);
				ActivityNavigator.showToast("操作失败，请重试！");
			}
		}
	}
}
