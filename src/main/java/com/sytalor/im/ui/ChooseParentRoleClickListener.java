package com.sytalor.im.ui;

import android.content.DialogInterface;

/**
 * 选择角色
 */
class ChooseParentRoleClickListener implements DialogInterface.OnClickListener {
    final RegisterChooseOrgActivity activity;

    ChooseParentRoleClickListener(RegisterChooseOrgActivity registerChooseOrgActivity) {
        super();
        this.activity = registerChooseOrgActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes both parentRoleIds and parentRoles, so the two arrays must match in length and
        // order.
        activity.roleId = activity.parentRoleIds[which];
        activity.parentButton.setText(activity.parentRoles[which]);
        dialog.dismiss();
    }
}
