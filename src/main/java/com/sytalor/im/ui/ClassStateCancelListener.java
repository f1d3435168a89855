/*
 * Dialog cancel handler with an empty body, so cancelling the copy menu only closes it.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * 取消回调，不做操作
 * 
 */
class ClassStateCancelListener implements DialogInterface.OnCancelListener {
	final ClassStateItemLongClickListener parent;

	ClassStateCancelListener(ClassStateItemLongClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
