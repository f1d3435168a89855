/*
 * When an avatar is clicked, opens the info screen for the captured user from the adapter's
 * activity through ActivityNavigator.openUserInfoForResult.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.User;
import com.sytalor.im.util.ActivityNavigator;

final class UserAvatarClickListener implements View.OnClickListener
{
	final ChatAdapter owner;

	final User user;

	UserAvatarClickListener(ChatAdapter owner, User user)
	{
		this.owner = owner;
		this.user = user;
	}

	@Override
	public void onClick(View v)
	{
		ActivityNavigator.openUserInfoForResult(owner.activity,user);
	}
}
