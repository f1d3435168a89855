/*
 * Click handler handed to the password dialog; it opens the password update screen from the
 * fragment's activity, passing the value 3.
 */
package com.sytalor.im.classes;

import android.view.View;

import com.sytalor.im.util.ActivityNavigator;

class ChangePasswordListener implements View.OnClickListener {
	final PersonalFragment profile;
	
	ChangePasswordListener(PersonalFragment fragment) {
		this.profile = fragment;
	}
	
	@Override
	public void onClick(View v) {
		ActivityNavigator.openUpdatePwdPersonalInfo(profile.getActivity(), 3);
	}
}
