/*
 * Reports upload progress and outcome for a post image to its IMPublishImageView and retries
 * failed uploads; none of the callbacks touches the progress bar or listener while
 * IMPublishImageView.busy is set.
 */
package com.sytalor.im.view;

import android.util.Log;
import android.view.View;

import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.ResultListener;
import com.sytalor.im.task.UploadTask;

import org.json.JSONObject;

class PublishUploadCallback implements ResultListener {

	final IMPublishImageView.PublishTask holder;

	PublishUploadCallback(IMPublishImageView.PublishTask holder) {
		this.holder = holder;
	}

	@Override
	public void onProgress(String key, double percent) {
		if (!IMPublishImageView.busy) {
			// The upload is mapped onto the range 10 to 100: percent 0.5 gives 10 + 45 = 55 and
			// 1.0 gives 100.
			holder.owner.progressBar.setProgress(10 + (int) (100D * percent * 0.9D));
		}
	}

	@Override
	public void onSuccess(JSONObject json) {
		if (!IMPublishImageView.busy) {
			holder.owner.done = true;
			holder.owner.progressBar.setVisibility(View.GONE);
			if (holder.owner.listener != null) {
				holder.owner.listener.onComplete(holder.owner.imageUrl);
			}
		}
	}

	@Override
	public void onError(Exception e) {
		// 网络可用时最多重试 3 次
		if (NetworkUtil.isNetworkAvailable() && holder.owner.retryCount++ < 3 && !IMPublishImageView.busy) {
			Log.e("CHATAPP", "retry times:" + holder.owner.retryCount);
			TaskExecutor.execute(new UploadTask(holder.compressedFile, holder.name, null, holder.uploadCallback), new Integer[0]);
		} else {
			if (holder.owner.listener != null) {
				if(!IMPublishImageView.busy) {
					holder.owner.listener.onFailed();
				}
			}
		}
	}
}
