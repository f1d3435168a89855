package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * Cancelling the menu takes no action. The dialog simply closes.
 */
class ParentStateMenuCancelListener implements DialogInterface.OnCancelListener {
	
	final ParentStateItemLongClickListener listener;
	
	ParentStateMenuCancelListener(ParentStateItemLongClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
}
