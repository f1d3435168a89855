// Stand-in for com.google.zxing.client.android.FinishListener of the zxing Android app (not published as a library).
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Stand-in for the zxing Android app's FinishListener (com.google.zxing.client.android), which is
 * not published as a library: closes the given activity when a dialog is clicked or cancelled.
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
