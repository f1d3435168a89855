package com.sytalor.im.zxing;

import android.graphics.Bitmap;
import android.os.Message;

import com.sytalor.im.sdk.base.BaseTask;

/**
 * Renders the card and posts the bitmap, possibly null, under the action code.
 */
class CardRenderTask extends BaseTask {

	final EncodeActivity activity;
	final int action;

	CardRenderTask(EncodeActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void execute() {
		// Does nothing if the activity is finishing.
		if (!activity.isFinishing()) {
			Bitmap cardBitmap = activity.saveCardImage();
			Message msg = activity.handler.obtainMessage(action);
			msg.obj = cardBitmap;
			msg.sendToTarget();
		}
	}
}
