/*
 * Handles a pick from the grade/group list. A real org enables the class step and resets it to -2.
 * An entry beyond the org list is the custom choice: it sets both group and class to -1 and
 * disables the class button.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.R;
import com.sytalor.im.model.Org;

import java.util.List;

/**
 * 选择年级/讨论组
 */
class ChooseGroupClickListener implements DialogInterface.OnClickListener {
    final RegisterChooseOrgActivity activity;

    final List orgs;

    final String[] names;

    ChooseGroupClickListener(RegisterChooseOrgActivity registerChooseOrgActivity, final List orgs,
            final String[] names) {
        super();
        this.activity = registerChooseOrgActivity;
        this.orgs = orgs;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // names may hold more entries than orgs; any index past the org list is the custom item.
        if (which < orgs.size()) {
            int orgId = ((Org)orgs.get(which)).getOrgId();
            activity.groupButton.setText(names[which]);
            activity.groupId = orgId;
            // 请选择班级
            activity.classButton.setEnabled(true);
            activity.classButton.setText(activity.getResources().getString(R.string.org_class));
            // The class resets to -2 so that a class chosen under an earlier group can't carry
            // over.
            activity.classId = -2;
        } else {
            activity.groupButton.setText(names[which]);
            // 自定义年级
            activity.groupId = -1;
            // 禁用班级
            activity.classButton.setEnabled(false);
            // The class button shows otherLabel because a custom group has no real classes.
            activity.classButton.setText(activity.otherLabel);
            activity.classId = -1;
        }
        dialog.dismiss();
    }
}
