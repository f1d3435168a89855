// Stand-in for com.google.zxing.client.android.CaptureActivity of the zxing Android app (not published as a library).
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the zxing Android app's CaptureActivity (com.google.zxing.client.android), which
 * is not published as a library. The real screen scans a barcode with the camera; there is no
 * camera here, so the text to "scan" comes from the starter: when the starting intent carries
 * the extra "scan_result", the screen returns RESULT_OK with that text in Intent.EXTRA_TEXT,
 * otherwise RESULT_CANCELED, as when the user backs out of the scan.
 */
public class CaptureActivity extends Activity {

	/** Extra of the starting intent holding the text the scan reads. */
	public static final String EXTRA_SCAN_RESULT = "scan_result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
		if (text != null) {
			Intent result = new Intent();
			result.putExtra(Intent.EXTRA_TEXT, text);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
