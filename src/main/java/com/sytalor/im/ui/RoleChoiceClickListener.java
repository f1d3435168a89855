/*
 * Role picker handler for the apply-join screen. which indexes the parallel roleTypeIds and
 * roleTypes arrays, the chosen id sets the labels, and the dependent sub-role choice is reset.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.view.View;

import com.sytalor.im.R;

/**
 * 角色选择
 * 
 */
class RoleChoiceClickListener implements DialogInterface.OnClickListener {
	final ClassCreateApplyJoinActivity activity;

	RoleChoiceClickListener(ClassCreateApplyJoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.roleType = activity.roleTypeIds[which];
		activity.roleTypeText.setText(activity.roleTypes[which]);
		// Id 0 gets the student labels; any other id gets the lesson and teacher labels.
		if (activity.roleType == 0) {
			activity.roleSubNameText.setText(activity.getString(R.string.name_role_ref));
			activity.usernameTitleText.setText(activity.getString(R.string.name_student));
		} else {
			activity.roleSubNameText.setText(activity.getString(R.string.name_lesson));
			activity.usernameTitleText.setText(activity.getString(R.string.name_teacher));
		}
		// The sub-role text, other-role input and stored names are cleared so a pick made under
		// the previous role does not carry over.
		activity.roleSubText.setText(activity.getResources().getString(R.string.please_choose));
		activity.roleSubOther = "";
		activity.roleSubOtherLayout.setVisibility(View.GONE);
		activity.roleSubOtherText.setText("");
		activity.roleSubName = "";
		dialog.dismiss();
	}
}
