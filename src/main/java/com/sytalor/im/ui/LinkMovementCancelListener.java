/*
 * Puts link-handling movement on the given text view whenever a dialog is cancelled, using the
 * shared LinkMovementMethod instance.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

final class LinkMovementCancelListener implements DialogInterface.OnCancelListener {

	final TextView textView;

	LinkMovementCancelListener(TextView textView) {
		this.textView = textView;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
