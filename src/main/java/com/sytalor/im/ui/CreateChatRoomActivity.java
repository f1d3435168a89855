/*
 * Hosts a ContactsPagerFragment, with the isCreateChat argument set to true, as the content of the
 * content_view container.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.sytalor.im.R;
import com.sytalor.im.classes.ContactsPagerFragment;

public class CreateChatRoomActivity  extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_view);
		ContactsPagerFragment fragment = new ContactsPagerFragment();
		Bundle args = new Bundle();
		args.putBoolean("isCreateChat", true);
		fragment.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.content_view, fragment);
		transaction.commit();
	}

	/**
	 * Finishes at once, using the push-right-in and push-right-out animations for the transition.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
