/*
 * Positive-button handler of the clear-cache confirmation; each click that reaches it starts a new
 * ClearCacheTask.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;

class ClearCacheListener implements DialogInterface.OnClickListener {
	final PersonalFragment profile;
	
	ClearCacheListener(PersonalFragment fragment) {
		this.profile = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new ClearCacheTask(this).start();
	}
}
